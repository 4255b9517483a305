/*
 * Wraps a single mutable payment URL string as a data class.
 */
package com.quarolix.base.bean.user

data class PayBean(
    var pay_url : String,
)
