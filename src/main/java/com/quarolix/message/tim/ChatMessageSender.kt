/*
 * Intercepts each outgoing chat message before the chat kit sends it. Text that contains sensitive
 * words is dropped with a toast. In non-system chats the message is first reported through the
 * view model's sayHelloAsync together with a short summary, and it is only sent from that call's
 * callback. System chats send it straight away.
 */
package com.quarolix.message.tim

import com.blankj.utilcode.util.ToastUtils
import com.tencent.imsdk.TIMFaceElem
import com.tencent.imsdk.TIMImageElem
import com.tencent.imsdk.TIMTextElem
import com.tencent.imsdk.TIMVideoElem
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.utils.XUtils

internal class ChatMessageSender(
    private val inputLayout: InputLayout,
    private val activity: TimChatActivity
) : InputLayout.MessageSender {
    override fun beforeMessageSend(messageInfo: MessageInfo) {
        val message =
            messageInfo.getTIMMessage().getElement(0)
        val isText = message is TIMTextElem
        if (isText && XUtils.checkSensitiveWords(
                (message as TIMTextElem).text
            )
        ) {
            ToastUtils.showShort("包含敏感词,请重新输入")

            // Returning here skips sendMessage entirely, so the blocked text is never sent.
            return
        }
        if (!activity.isSys) {
            // The real send sits in the CallBack.Builder lambda, so the message goes out only if
            // that callback runs. The summary is the raw text for text messages and a bracketed
            // label otherwise; for example, an image element is passed as "[图片]".
            activity.mViewModel.sayHelloAsync(
                activity.chatInfo?.id,
                CallBack.Builder({ _ ->
                    inputLayout.messageHandler?.sendMessage(messageInfo)
                }), if (isText) {
                    (message as TIMTextElem).text
                } else if (message is TIMFaceElem) {
                    "[表情]"
                } else if (message is TIMImageElem) {
                    "[图片]"
                } else if (message is TIMVideoElem) {
                    "[视频]"
                } else {
                    "[消息]"
                }
            )
        } else {
            // System chats skip the sayHello step and hand the message directly to the input
            // layout's handler.
            inputLayout.messageHandler?.sendMessage(messageInfo)
        }
    }
}
