/*
 * Carries an id with an access_token; both are required, non-null strings.
 */
package com.quarolix.base.bean.user

data class CheckOrder(var id: String, var access_token: String)
