/*
 * Pairs a phone number with a user profile, both nullable and null by default.
 */
package com.quarolix.base.bean.user

data class BindPhone(var tel: String? = null, var user: UserProfileBean? = null)
