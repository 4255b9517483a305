/*
 * Holds only nullable fields, so every read must handle null; counts and amounts are strings, and
 * list carries the nested Info rows.
 */
package com.quarolix.base.bean.user

//红包领取列表
data class RedBagDetail(
    var receive_num: String?,
    var red_num: String?,
    var receive_money: String?,
    var best_uid: String?,
    var user_all: RedBagInfo.Info?,
    var list: ArrayList<Info>?
) {
    /**
     * Timestamps are Long and flags are Int, each nullable.
     */
    data class Info(
        var uid: String?,
        var nickname: String?,
        var header_version: String?,
        var created_at: Long?,
        var updated_at: Long?,
        var money: String?,
        var is_real: Int?,
        var is_vip: Int?,
        var sex: Int?,
        var goddess_real: Int?
    )
}
