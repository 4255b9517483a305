/*
 * Runs after a confirmed cancel succeeds. It hides loading, may notify the order's sender, and
 * then either reopens order creation or closes the screen. The fragment is reached through the
 * dialog listener, its action and that action's click listener.
 */
package com.quarolix.order.detail

import android.content.DialogInterface

import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil
import com.quarolix.base.utils.JumpUtil
import com.quarolix.base.utils.UserUtil

class CancelOrderSuccessAction(private val dialogListener: CancelOrderDialogClickListener, private val which: Int) : (Any) -> Unit {
    override fun invoke(it: Any) {
        dialogListener.action.listener.fragment.hideLoading()
        // The decline text is sent, and that chat opened, only when pro_type is 0, types is 1, the
        // current user is the first entry of user_all and the sender's uid is known.
        if (dialogListener.action.listener.fragment.orderInfo.pro_type == 0 && dialogListener.action.listener.fragment.orderInfo.types == 1 && !dialogListener.action.listener.fragment.orderInfo.user_all.isNullOrEmpty() && dialogListener.action.listener.fragment.orderInfo.user_all?.get(0)?.uid == UserUtil.getUid() && dialogListener.action.listener.fragment.orderInfo.sender?.uid != null) {
            val message = MessageInfoUtil.buildTextMessage("不好意思，我暂时没有时间，无法接受你的约会邀请！")
            val conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, dialogListener.action.listener.fragment.orderInfo.sender?.uid)
            conversation.sendMessage(message.timMessage, null)
            JumpUtil.jumpChatActivity(dialogListener.action.listener.fragment.orderInfo.sender?.uid!!, dialogListener.action.listener.fragment.orderInfo.sender?.nickname)
        }
        // which is the original button value, so a negative click or -666 falls through to
        // finishing the activity.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            JumpUtil.jumpCreateOrderDetailActivity(dialogListener.action.listener.fragment.orderInfo)
        } else {
            dialogListener.action.listener.fragment.mActivity?.finish()
        }
    }
}
