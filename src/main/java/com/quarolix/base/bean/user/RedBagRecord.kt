/*
 * Plain data holder for three summary amounts kept as nullable strings and a nullable list of Info
 * entries, with no logic of its own.
 */
package com.quarolix.base.bean.user

data class RedBagRecord(
    var all_red_num: String?,
    var all_red_money: String?,
    var receive_money: String?,
    var list: ArrayList<Info>?) {
    /**
     * One list entry; every field is nullable, so readers must handle absent values.
     */
    data class Info(
        var id: String?,
        var uid: String?,
        var nickname: String?,
        var header_version: String?,
        var created_at: Long?,
        var updated_at: Long?,
        var money: String?,
        var red_money: String?,
        var is_real: Int?,
        var is_vip: Int?,
        var sex: Int?,
        var goddess_real: Int?,
        var red_num: Int?,
        var receive_num: Int?,
        var status: Int?,
        var red_status: Int?,
        var red_type: Int?
    )
}
