/*
 * Receives the sign from the safety-pay flow and repeats the signature request for the order's
 * target user and order id, this time with that sign. On success it hides loading and starts the
 * call on the stored activity.
 */
package com.quarolix.order.list

import androidx.appcompat.app.AppCompatActivity
import com.quarolix.base.bean.BaseBean
import com.quarolix.base.bean.trtc.UserSig
import com.quarolix.base.net.http.CallBack
import com.quarolix.trtc.CallManager

class OrderListSafetyPaySign(
    val activity: AppCompatActivity,
    val parent: OrderListSafetyPayCheck,
    val errData: BaseBean<*>?
): (String) -> Unit {
    override fun invoke(sign: String) {
        // parent.parent.parent is the OrderListCameraClick holding the order, and one level above
        // it is OrderListEventHandler.
        OrderListFragment.getMViewModel(parent.parent.parent.parent.parent)?.let{
            it.getUserSigAsync(parent.parent.parent.orderInfo.targetUser?.id, parent.parent.parent.orderInfo.id, CallBack.Builder<UserSig>(onSuccessVal = {userSig ->
                parent.parent.parent.parent.parent.hideLoading()
                CallManager.call(activity, userSig)
            }), sign)
        }
    }
}
