/*
 * Pairs a total count with a non-null list of ShowUser entries.
 */
package com.quarolix.base.bean.user

data class RegisterShowUserBean(
    var total: Int,
    var users: ArrayList<ShowUser>
)
