package com.quarolix.base.bean.user

/**
 * The user of the v2 sign-in and register API.
 */
data class UserProfileV2(
    var id: Long? = null,
    var nickname: String? = null,
    var gender: Int? = null,
    var tel: String? = null,
    var header: String? = null,
    var address: String? = null,
    var work: String? = null,
    var data_peer_tags: String? = null,
    var birth: String? = null,
    var height: Int? = null,
    var weight: Int? = null
)
