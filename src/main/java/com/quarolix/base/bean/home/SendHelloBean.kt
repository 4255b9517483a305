/*
 * Wraps a single countdown value for a sent greeting.
 */
package com.quarolix.base.bean.home

data class SendHelloBean(
    var countdown: Int
)
