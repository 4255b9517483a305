/*
 * Holds a visitor listing as plain mutable fields: the counts and profile fields at the top, an
 * Access summary, and a list of Visitor records.
 */
package com.quarolix.base.bean.user

/**
 * access_all and data_val have no defaults, so every construction must pass them.
 */
data class VisitorList(
    var nums: Int = 0,
    var userType: Int = 0,
    var sex: Int = 0,
    var vipLevel: Int = 0,
    var access_all:Access,
    var data_val: ArrayList<Visitor>
) {
    data class Access(
        var access_num: Int,
        var nickname:String,
        var user_access_num:Int
    )
    /**
     * Every field has a default, so Visitor() needs no arguments; look_num defaults to 1, not 0.
     */
    data class Visitor(
        var dateymd: String = "",
        var nickname: String = "",
        var sex: Int = 0,
        var age: Int = 0,
        var is_real: Int = 0, //真人审核
        var user_type: Int = 0,
        var server_level: Int = 0,
        var goddess_real: Int = 0, //女神真人认证
        var is_vip: Int = 0, //会员
        var vip_level: Int = 0,
        var uid: String = "",
        var head_version: String = "",
        var look_num:Int=1
    )
}
