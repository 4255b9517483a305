/*
 * Runs after cancelOrder succeeds. It hides loading, sets the order's status to 3 and redraws its
 * row. For orders with pro_type 0 and types 1 whose first user_all entry is the current user, it
 * also sends a fixed text message to the order's sender in a one-to-one conversation.
 */
package com.quarolix.order.list

import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil
import com.quarolix.base.utils.UserUtil

class OrderListCancelSuccess(
    val parent: OrderListCancelClick
): (Any) -> Unit {
    override fun invoke(it: Any) {
        parent.parent.parent.parent.hideLoading()
        // parent.parent is the OrderListCancelError that holds the order and its position, reached
        // through OrderListCancelClick.
        parent.parent.orderInfo.status = 3
        OrderListFragment.getMAdapter(parent.parent.parent.parent).notifyItemChanged(parent.parent.position)
        if (parent.parent.orderInfo.pro_type == 0) {
            if (parent.parent.orderInfo.types == 1) {
                // A null or empty user_all skips the message, so get(0) below is only reached when
                // there is at least one entry.
                if (!parent.parent.orderInfo.user_all.isNullOrEmpty()) {
                    val uid = parent.parent.orderInfo.user_all?.get(0)?.uid
                    // 取消的是自己接的订单，则返回聊天消息
                    if (uid == UserUtil.getUid()) {
                        parent.parent.orderInfo.sender?.let {
                            val info = MessageInfoUtil.buildTextMessage("不好意思，我暂时没有时间，无法接受你的约会邀请！")
                            val conversation = TIMManager.getInstance().getConversation(
                                TIMConversationType.C2C,    //会话类型：单聊
                                it.uid                      //会话对方用户帐号
                            )
                            conversation.sendMessage(info.getTIMMessage(), null)
                        }
                    }
                }
            }
        }
    }

}
