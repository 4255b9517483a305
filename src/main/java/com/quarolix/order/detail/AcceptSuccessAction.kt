/*
 * A callback for a string result, which it ignores. It resets the loading state, re-enables the
 * tapped view, relabels and shows btnChange and btnMain, and then opens the chat. It sends a fixed
 * C2C text to the order's sender and opens the chat only when that sender has a uid.
 */
package com.quarolix.order.detail

import android.view.View
import android.widget.TextView
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil
import com.quarolix.base.utils.JumpUtil
import com.quarolix.order.R

/**
 * Runs after the order was accepted: shows the cancel and chat buttons,
 * sends a greeting to the sender and opens the chat with them.
 */
class AcceptSuccessAction(
    private val handler: OrderMainButtonClickListener,
    private val clickedView: View
) : (String) -> Unit {
    override fun invoke(it: String) {
        handler.fragment.hideLoading()
        (clickedView as TextView).isEnabled = true
        // Each findViewById looks up the fragment's root view again. requireView throws if the
        // fragment has no view at this point.
        handler.fragment.requireView().findViewById<TextView>(R.id.btnChange).text =
            "取消"
        handler.fragment.requireView().findViewById<TextView>(R.id.btnChange).visibility =
            View.VISIBLE
        handler.fragment.requireView().findViewById<TextView>(R.id.btnMain).visibility =
            View.VISIBLE
        handler.fragment.requireView().findViewById<TextView>(R.id.btnMain).text =
            "聊天"
        // With no sender or no uid, the buttons are still updated, but no message is sent and no
        // chat opens.
        handler.fragment.orderInfo.sender?.uid?.let { uid ->
            val info =
                MessageInfoUtil.buildTextMessage("我已经接受了你的约会邀请，我会按时赴约，期待与你的约会哟！")
            val timConversation = TIMManager.getInstance()
                .getConversation(TIMConversationType.C2C, uid)
            // sendMessage gets a null callback, so its outcome is not checked, and the chat jump
            // below runs regardless.
            timConversation.sendMessage(info.getTIMMessage(), null)
            // uid is non-null inside the let, but the nickname is re-read from orderInfo and may
            // be null.
            JumpUtil.jumpChatActivity(uid, handler.fragment.orderInfo.sender?.nickname)
        }
    }
}
