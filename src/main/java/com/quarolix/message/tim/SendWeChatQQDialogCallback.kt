/*
 * Called with a chat id, it shows a SendMyWeChatQQDialog for that id on the activity reached
 * through owner.owner and reloads the chat messages once the dialog sends.
 */
package com.quarolix.message.tim

import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout
import com.quarolix.message.R
import com.quarolix.message.ui.dialog.SendMyWeChatQQDialog

internal class SendWeChatQQDialogCallback(private val owner: LookWeChatQQClickListener) :(String) -> Unit{
    override fun invoke(id: String) {
        SendMyWeChatQQDialog.newInstance(id).also {
            it.sendCall = {
                owner.owner.activity.findViewById<ChatLayout>(R.id.chat_layout)?.loadChatMessages(null)
            }
        }.run {
            show(owner.owner.activity.supportFragmentManager)
        }
    }
}
