/*
 * Data class pairing a numeric code, which defaults to 0, with a nullable message.
 */
package com.quarolix.base

data class ErrorBodyBean(var code: Int=0,var message: String?)
