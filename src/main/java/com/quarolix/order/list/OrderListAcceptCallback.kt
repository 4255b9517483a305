/*
 * Handles a successful accept response for one order row. It clears the loading state, re-enables
 * the tapped TextView, shows an alert, sets the order's status to 2 locally and redraws only that
 * row. When the order has a sender uid, it also sends a fixed text message to that user in a
 * one-to-one IM conversation and then opens the chat screen with them.
 */
package com.quarolix.order.list

import android.view.View
import android.widget.TextView
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil
import com.quarolix.base.bean.order.OrderInfo
import com.quarolix.base.utils.DialogUtil
import com.quarolix.base.utils.JumpUtil

class OrderListAcceptCallback(
    val parent: OrderListEventHandler,
    val view: View,
    val orderInfo: OrderInfo,
    val position: Int
): (String) -> Unit {
    override fun invoke(it: String) {
        parent.parent.hideLoading()
        (view as TextView).isEnabled = true
        DialogUtil.showAlertDialog(parent.parent.mActivity, "提示", "接单成功！")
        orderInfo.status = 2
        OrderListFragment.getMAdapter(parent.parent).notifyItemChanged(position)
        val uid = orderInfo.sender?.uid
        // Without a sender uid, no message is sent and no chat opens, but the row update above
        // still happens.
        if (uid != null) {
            val info = MessageInfoUtil.buildTextMessage("我已经接受了你的约会邀请，我会按时赴约，期待与你的约会哟！")
            val conversation = TIMManager.getInstance().getConversation(
                TIMConversationType.C2C,    //会话类型：单聊
                uid                         //会话对方用户帐号
            )
            conversation.sendMessage(info.getTIMMessage(), null)
            JumpUtil.jumpChatActivity(uid, orderInfo.sender?.nickname)
        }
    }
}
