/*
 * Starts a video call with the other party of an order. It shows loading and requests a user
 * signature for that party and the order id. On success it hides loading and passes the signature
 * to CallManager when the activity is still set. Errors go to OrderListOtherCallCheck along with
 * the same uid.
 */
package com.quarolix.order.list

import com.quarolix.base.bean.order.OrderInfo
import com.quarolix.base.bean.trtc.UserSig
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.utils.UserUtil
import com.quarolix.trtc.CallManager

/**
 * 视频通话
 */
class OrderListOtherCall(
    val parent: OrderListEventHandler,
    val orderInfo: OrderInfo
): () -> Unit{
    override fun invoke() {
        // If the current user is user_uid, the other party is object_uid; otherwise it is
        // user_uid.
        var otherUid = if (orderInfo.user_uid == UserUtil.getUid()) orderInfo.object_uid else orderInfo.user_uid
        parent.parent.showLoading()
        OrderListFragment.getMViewModel(parent.parent)?.let { viewModel ->
            viewModel.getUserSigAsync(otherUid, orderInfo.id, CallBack.Builder<UserSig>(onSuccessVal = {
                parent.parent.hideLoading()
                val context = parent.parent.mActivity
                if (context != null) {
                    CallManager.call(context, it)
                }
            }, onErrVal = OrderListOtherCallCheck(this, otherUid)))
        }
    }
}
