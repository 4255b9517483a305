/*
 * A failure callback for a UserSig request toward otherUid. It hides loading on every failure. On
 * the special code, with an attached activity, it runs safetyPay and passes that string into a
 * second getUserSigAsync, which also carries the order id. On success, that second request starts
 * the call.
 */
package com.quarolix.order.detail

import com.quarolix.base.bean.BaseBean
import com.quarolix.base.bean.trtc.UserSig
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.ui.vm.SafetyVerifyViewModel
import com.quarolix.base.utils.PaySafetyUtils
import com.quarolix.trtc.CallManager

/**
 * Handles a failed video call request: on code 119 runs the payment safety check
 * and then retries the call with the given user.
 */
class VideoCallSafetyAction(
    private val handler: OrderMainButtonClickListener,
    private val otherUid: String
) : (BaseBean<UserSig>?) -> Unit {
    override fun invoke(bean: BaseBean<UserSig>?) {
        // Loading is hidden before the code check, so every failure, including a null bean, clears
        // the indicator.
        handler.fragment.hideLoading()
        if (bean?.code == 119) {
            handler.fragment.mActivity?.let { activity ->
                PaySafetyUtils.safetyPay(
                    activity,
                    bean.data,
                    "视频通话",
                    handler.fragment.mViewModel as SafetyVerifyViewModel?
                ) { str ->
                    handler.fragment.mViewModel?.getUserSigAsync(
                        otherUid,
                        handler.fragment.orderInfo.id,
                        CallBack.Builder({ data: UserSig ->
                            handler.fragment.hideLoading()
                            // activity is already non-null here; the let only renames it to it.
                            activity.let { CallManager.call(it, data) }
                        }),
                        str
                    )
                }
            }
        }
    }
}
