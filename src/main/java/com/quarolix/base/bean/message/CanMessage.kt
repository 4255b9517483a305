/*
 * Mutable holder of status codes and texts; only is_free is nullable, every other field must be
 * non-null.
 */
package com.quarolix.base.bean.message

data class CanMessage(
    var status: Int,
    var text: String,
    var is_free:Int?, //是否可以免费聊
    var is_txt: String,
    var is_forbidden:Int, //是否可以聊天
    var forbidden_txt: String,
    var is_seal:Int, //是否可以聊天
    var seal_txt: String,
    var but: String
)
