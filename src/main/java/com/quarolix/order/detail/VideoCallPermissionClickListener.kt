/*
 * A dialog listener that requests camera and microphone access on a positive click. It then
 * fetches a UserSig for the order's target user and hands it to CallManager.call. In the failure
 * branch, one response code leads to PaySafetyUtils.safetyPay. The string it yields goes into a
 * second UserSig request, which also carries the order id and places the call on success.
 */
package com.quarolix.order.detail

import android.content.DialogInterface
import com.quarolix.base.bean.BaseBean
import com.quarolix.base.bean.trtc.UserSig
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.ui.vm.SafetyVerifyViewModel
import com.quarolix.base.utils.PaySafetyUtils
import com.quarolix.base.utils.PermissionHelper
import com.quarolix.trtc.CallManager

/**
 * Starts a video call with the order's target user once camera and microphone are granted.
 * A response code of 119 requires a payment safety check before the call is retried.
 */
class VideoCallPermissionClickListener(
    private val handler: OrderMainButtonClickListener
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        // The dialog is dismissed before the button check, so negative or neutral clicks only
        // close it.
        di.dismiss()
        if (i == DialogInterface.BUTTON_POSITIVE) {
            // Loading and the UserSig request start only from inside this listener lambda.
            PermissionHelper.requestCameraAndMic(
                listener = {
                    val currentFragment = handler.fragment
                    currentFragment.showLoading()

                    currentFragment.mViewModel?.getUserSigAsync(
                        currentFragment.orderInfo.targetUser?.id,
                        callBack = CallBack.Builder(
                            { data: UserSig ->
                                currentFragment.hideLoading()
                                // If mActivity is null, the UserSig is fetched but no call starts,
                                // and loading is already hidden.
                                currentFragment.mActivity?.let { CallManager.call(it, data) }
                            },
                            { bean: BaseBean<UserSig>? ->
                                currentFragment.hideLoading()

                                // A null bean or any other code ends here with loading hidden and
                                // nothing shown to the user.
                                if (bean?.code == 119) {
                                    // mViewModel must be a SafetyVerifyViewModel or null for the
                                    // cast below, otherwise it throws.
                                    currentFragment.mActivity?.let { activity ->
                                        PaySafetyUtils.safetyPay(
                                            activity,
                                            bean.data,
                                            "视频通话",
                                            currentFragment.mViewModel as SafetyVerifyViewModel?
                                        ) { str ->
                                            currentFragment.mViewModel?.getUserSigAsync(
                                                currentFragment.orderInfo.targetUser?.id,
                                                currentFragment.orderInfo.id,
                                                CallBack.Builder({ data: UserSig ->
                                                    currentFragment.hideLoading()
                                                    // The retry's CallBack has only a success handler.
                                                    // It uses the activity captured above instead of
                                                    // re-reading mActivity.
                                                    CallManager.call(activity, data)
                                                }),
                                                str
                                            )
                                        }
                                    }
                                }
                            }
                        )
                    )
                }
            )
        }
    }
}
