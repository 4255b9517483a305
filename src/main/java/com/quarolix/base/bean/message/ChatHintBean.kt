/*
 * Groups ChatBean entries into separate male and female lists, both mutable.
 */
package com.quarolix.base.bean.message

data class ChatHintBean(
    var male:ArrayList<ChatBean>,
    var female:ArrayList<ChatBean>
) {
    data class ChatBean(
        var interval: Int,
        var index: Int,
        var message: String,
        var link_text: String,
        var link_action: String
    )
}
