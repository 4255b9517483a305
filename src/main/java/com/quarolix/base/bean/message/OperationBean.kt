/*
 * Carries operation request text; toString returns only that text, not the data-class format.
 */
package com.quarolix.base.bean.message

//操作请求数据
data class OperationBean(
    var textinfo: String = ""//文本
) {

    override fun toString(): String {
        return textinfo
    }
}
