/*
 * Fetches a call signature for the order's target user and starts a call with it. If the server
 * answers with code 119, it runs a payment safety check and then asks for the signature again with
 * the hash that check returns. Loading is shown before the first request and hidden as soon as its
 * reply arrives.
 */
package com.quarolix.order.create

import com.quarolix.base.bean.trtc.UserSig
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.utils.PaySafetyUtils
import com.quarolix.trtc.CallManager

class CallSigRetryAction (private val outer: SubmitClickOuter) : (()->Unit){
    override fun invoke() {
        outer.outer.outer.outer.showLoading()
        // The fields are reached through a chain of outer references, so every field here comes
        // from the enclosing objects.
        outer.outer.outer.outer.mViewModel?.getUserSigAsync(outer.outer.outer.targetUser.id,outer.outer.outer.outer.orderInfo.id,
            CallBack.Builder<UserSig>({
                outer.outer.outer.outer.hideLoading()
                outer.outer.outer.outer.mActivity?.let { activity -> CallManager.call(activity, it) }
            }){
            outer.outer.outer.outer.hideLoading()
            // 119 时需先通过支付安全验证再重新获取签名
            if (it?.code == 119){
                val activity = outer.outer.outer.outer.mActivity
                if (activity != null) {
                    // The failed reply's data goes to the safety check. The hash that the check
                    // hands back becomes the extra argument of the second signature request.
                    PaySafetyUtils.safetyPay(activity,(it.data), "视频通话",outer.outer.outer.outer.mViewModel){ hash ->
                        outer.outer.outer.outer.mViewModel?.getUserSigAsync(outer.outer.outer.targetUser.id,outer.outer.outer.outer.orderInfo.id,
                            CallBack.Builder<UserSig>({
                                outer.outer.outer.outer.hideLoading()
                                // The call uses the activity captured before the check, so
                                // mActivity is not read again.
                                CallManager.call(activity, it)
                            }),hash)
                    }
                }
            }
        })
    }
}
