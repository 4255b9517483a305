/*
 * Mutable data class pairing a url string with integer is_look.
 */
package com.quarolix.base.bean.message

data class ApplyLook(
    var url:String,
    var is_look:Int
)
