/*
 * Holds an optional payload of type D with status, code and message fields, each defaulted.
 */
package com.quarolix.base.bean

data class BaseBean<D>(
    var data: D? = null,
    var status: Int = 0,
    var code: Int = 200,
    var info: String = "",
    var text: String = "",
    var but: String = "",
    var message: String = "服务器忙！",
)
