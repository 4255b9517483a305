/*
 * Groups an access token, optional token type and a UserProfileV2 user.
 */
package com.quarolix.base.bean.user

data class UserProfileBeanV2(
    var access_token: String = "",
    var token_type: String? = null,
    var user:UserProfileV2
)
