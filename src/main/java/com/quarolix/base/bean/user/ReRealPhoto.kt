/*
 * Wraps a single mutable photo URL string as a data class.
 */
package com.quarolix.base.bean.user

data class ReRealPhoto(
var url: String
)
