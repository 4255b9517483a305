/*
 * Fetches a UserSig for the activity's tempConfirmOrder and starts a call through CallManager,
 * which finishes the activity when the call ends. As a Function0<Unit>, it can be passed wherever
 * a () -> Unit is expected.
 */
package com.quarolix.order.list

import com.quarolix.base.bean.trtc.UserSig
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.utils.PaySafetyUtils
import com.quarolix.trtc.CallManager

internal class AutoCallVideoAction(private val activity: ChoseQueenActivity) : Function0<Unit> {
    override fun invoke() {
        activity.showLoading()
        // Both ids are read with safe calls, so a null tempConfirmOrder sends nulls to
        // getUserSigAsync.
        activity.mViewModel.getUserSigAsync(activity.tempConfirmOrder?.confirm_uid,activity.tempConfirmOrder?.orderID,CallBack.Builder<UserSig>(
            {
                activity.hideLoading()
                CallManager.call(activity, it, finish = {
                    activity.finish()
                })
            },
            {
                // If the error is null or has any code other than 119, the loading indicator is
                // hidden and the activity stays open.
                activity.hideLoading()
                // code 119: the call needs a safety verification first
                if (it?.code == 119){
                    // The retry repeats the request with the returned sign, but it does not show
                    // loading again. A retry failure finishes the activity, and so does the
                    // trailing lambda.
                    PaySafetyUtils.safetyPay(activity,it.data,"视频通话",activity.mViewModel,{ sign ->
                        activity.mViewModel.getUserSigAsync(activity.tempConfirmOrder?.confirm_uid,activity.tempConfirmOrder?.orderID,CallBack.Builder<UserSig>(
                            {
                                activity.hideLoading()
                                CallManager.call(activity, it, finish = {
                                    activity.finish()
                                })
                            },
                            {
                                activity.finish()
                            }),sign)
                    }){
                        activity.finish()
                    }
                }
            }
        ))
    }

}
