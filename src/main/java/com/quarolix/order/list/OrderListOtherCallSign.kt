/*
 * Receives the sign produced by the safety-pay flow and repeats the signature request for the same
 * uid and order id, now passing the sign. On success it hides loading and starts the call on the
 * stored activity.
 */
package com.quarolix.order.list

import androidx.appcompat.app.AppCompatActivity
import com.quarolix.base.bean.BaseBean
import com.quarolix.base.bean.trtc.UserSig
import com.quarolix.base.net.http.CallBack
import com.quarolix.trtc.CallManager

class OrderListOtherCallSign(
    val activity: AppCompatActivity,
    val parent: OrderListOtherCallCheck,
    val errData: BaseBean<*>?
): (String) -> Unit{
    override fun invoke(sign: String) {
        OrderListFragment.getMViewModel(parent.parent.parent.parent)?.let{
            it.getUserSigAsync(parent.otherUid, parent.parent.orderInfo.id, CallBack.Builder<UserSig>(onSuccessVal = { userSig ->
                parent.parent.parent.parent.hideLoading()
                CallManager.call(activity, userSig)
            }), sign)
        }
    }
}
