/*
 * Wraps a mutable list of LikeItem records, each with nickname, uid, content and numeric fields.
 */
package com.quarolix.base.bean.message

data class DiyLikeList(
    var like_list: ArrayList<LikeItem>
) {
    /**
     * img_video_li is non-null, so an item without media still needs an empty list.
     */
    data class LikeItem(
        var nickname: String,
        var header_version: String,
        var sex: Int,
        var is_real: Int,
        var user_type: Int,
        var is_vip: Int,
        var server_level: Int,
        var goddess_real: Int,
        var created_at: Long,
        var uid: String,
        var content: String,
        var img_video_li: ArrayList<String>,
        var dt_type: Int
    )
}
