package com.quarolix.base.bean.user

/**
 * Texts of the profile-unlock prompt for the user id_no.
 */
data class UserCountDetail(
    var id_no: String? = null,
    var strone: String? = null,
    var strtwo: String? = null,
    var strthree: String? = null,
    var price: String? = null,
    var but_str: String? = null,
    var vip_but: String? = null,
    var stralert: String? = null,
    var remaining_num: String? = null
)
