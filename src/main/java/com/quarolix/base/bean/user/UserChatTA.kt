package com.quarolix.base.bean.user

/**
 * Chat quota with a user: remaining_num 0 = none left, -1 = unlimited; the str and but fields
 * are the texts of the unlock prompt.
 */
data class UserChatTA(
    var is_send: Int? = null,
    var remaining_num: Int? = null,
    var chat_time: Long? = null,
    var strone: String? = null,
    var strtwo: String? = null,
    var price: String? = null,
    var but_str: String? = null,
    var vip_but: String? = null
)
