/*
 * Listens for incoming IM messages while TimChatActivity is open and acts only on those sent by
 * the current chat partner (chatInfo.id). For C2C messages it converts each one to MessageInfo
 * items and decodes custom ones into gift or call payloads. Gifts are shown, a call with action 2
 * raises a delayed alert, and the activity then leaves temporary mode. Every partner message is
 * marked read, and the lockChat texts are updated when showUnLockTips is true. allSessionCount is
 * incremented once for each non-empty batch.
 */
package com.quarolix.message.tim

import android.content.DialogInterface
import android.os.Handler
import android.view.View
import android.widget.TextView
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.qcloud.tim.uikit.base.IMEventListener
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil
import com.quarolix.base.bean.message.TimBaseMessage
import com.quarolix.base.bean.message.TimCallMessage
import com.quarolix.base.bean.message.TimGiftMessage
import com.quarolix.base.utils.DialogUtil
import com.quarolix.message.R

class ChatImEventListener(private val chatActivity: TimChatActivity) : IMEventListener() {
    override fun onNewMessages(msgs: MutableList<TIMMessage>?) {

        // A null or empty batch returns here, before allSessionCount is incremented.
        if (msgs.isNullOrEmpty()) return
        msgs?.forEach {
            //对方正在跟我在
            if (it.sender == chatActivity.chatInfo?.id) {
                val tim = it.conversation.type
                if (tim == TIMConversationType.C2C) {
                    //解析自定义消息：礼物与来电
                    MessageInfoUtil.TIMMessage2MessageInfo(it, false)?.forEach { it1 ->
                        if (it1.msgType == 128) {
                            TimBaseMessage.convert2CustomMessage(it1.element)?.apply {
                                // The base payload's msgType picks the concrete decoder: 0 decodes
                                // a gift and 1 a call; any other value is ignored.
                                when (msgType) {
                                    0 -> {
                                        TimGiftMessage.convert2CustomMessage(it1.element)?.apply {
                                            if (it.sender == chatActivity.chatInfo?.id) {
                                                chatActivity.showGift(this)
                                            }
                                        }
                                    }
                                    1 -> {
                                        TimCallMessage.convert2CustomMessage(it1.element)?.apply {
                                            // Only action 2 triggers the alert; the call payload
                                            // is otherwise unused here.
                                            if (action == 2) {
                                                // Handler() binds to the current thread's Looper,
                                                // and the alert appears 1000 ms later; its button
                                                // only dismisses the dialog.
                                                Handler().postDelayed({
                                                    DialogUtil.showAlertDialog(
                                                        chatActivity,
                                                        "提示",
                                                        "她，还没有准备好，请稍后再拨！",
                                                        "稍后拨打",
                                                        null,
                                                        false,
                                                        false,
                                                        null,
                                                        false,
                                                        DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
                                                    )
                                                }, 1000)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Any C2C message from the partner ends temporary mode, whether or not it
                    // carried custom content. The gift panel is told after the flag is set.
                    chatActivity.isTemporary = false
                    chatActivity.giftFragment?.isTemporary(chatActivity.isTemporary)
                }

                //将所有消息都标记为已读
                TIMManager.getInstance().getConversation(
                    TIMConversationType.C2C,
                    chatActivity.chatInfo?.id
                ).setReadMessage(
                    it,
                    null
                )
                // Marking as read sits outside the C2C check, so it applies to partner messages of
                // any conversation type. Unlike ChatEnableCallback, this block reveals the lock
                // views without checking sessionCount.
                if (chatActivity.showUnLockTips == true) {
                    val lockChat1 =
                        chatActivity.findViewById<ChatLayout>(R.id.chat_layout)?.inputLayout?.findViewById<TextView>(
                            R.id.lockChat1
                        )
                    val lockChat2 =
                        chatActivity.findViewById<ChatLayout>(R.id.chat_layout)?.inputLayout?.findViewById<TextView>(
                            R.id.lockChat2
                        )

                    // If lockChat1 is already visible, an earlier message revealed it, so the text
                    // switches to the wording for several messages; otherwise the one-message
                    // wording is used.
                    if (lockChat1 != null && lockChat1.visibility == View.VISIBLE)
                        lockChat1.text = "小姐姐给你发送了多条新消息，"
                    else
                        lockChat1?.text = "小姐姐给你发送了一条新消息，"

                    lockChat1?.visibility = View.VISIBLE
                    lockChat2?.visibility = View.VISIBLE

                }
            }
        }
        // This counts batches, not messages: a batch of five partner messages adds 1, and batches
        // that hold only other senders' messages also add 1.
        chatActivity.allSessionCount++
    }
}
