/*
 * Error handler for the signature request made in OrderListOtherCall. It always hides loading.
 * Only for a non-null response with code 119 and a live activity does it run the safety-pay flow,
 * whose signed result goes to OrderListOtherCallSign to retry the request. Any other error stops
 * after hiding loading.
 */
package com.quarolix.order.list

import com.quarolix.base.bean.BaseBean
import com.quarolix.base.bean.trtc.UserSig
import com.quarolix.base.ui.vm.SafetyVerifyViewModel
import com.quarolix.base.utils.PaySafetyUtils

class OrderListOtherCallCheck(
    val parent: OrderListOtherCall,
    val otherUid: String?
): (BaseBean<UserSig>?) -> Unit{
    override fun invoke(it: BaseBean<UserSig>?) {
        parent.parent.parent.hideLoading()
        // code 119 requires payment safety verification before the call
        if (it != null && it.code == 119) {
            val activity = parent.parent.parent.mActivity
            if (activity != null) {
                PaySafetyUtils.safetyPay(
                    activity,
                    it.data,
                    "视频通话",
                    OrderListFragment.getMViewModel(parent.parent.parent) as SafetyVerifyViewModel?,
                    OrderListOtherCallSign(activity, this, it)
                )
            }
        }
    }
}
