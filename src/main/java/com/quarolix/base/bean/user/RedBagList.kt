/*
 * Holds a nullable list of red bag entries, each a flat data record with no logic beyond generated
 * equality, copy and toString.
 */
package com.quarolix.base.bean.user

/**
 * red_list may be null as well as empty, so readers must handle both cases.
 */
data class RedBagList(
    var red_list: ArrayList<Item>?
) {
    /**
     * Every property is nullable and has no default, so each constructor call must pass all
     * nineteen values explicitly.
     */
    data class Item(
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
        var red_type: Int?,
        var is_ok: Int?,
        var content: String?
    )
}
