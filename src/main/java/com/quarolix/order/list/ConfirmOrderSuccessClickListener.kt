/*
 * Handles the dialog shown after an order is confirmed. The positive button asks for camera and
 * microphone access, then fetches a UserSig for the given ConfirmOrder and starts a call. Any
 * other button closes the activity and clears canAutoCall. The request and retry flow matches
 * AutoCallVideoAction, but its ids come from the constructor's ConfirmOrder.
 */
package com.quarolix.order.list

import android.content.DialogInterface
import com.quarolix.base.bean.order.ConfirmOrder
import com.quarolix.base.bean.trtc.UserSig
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.utils.PaySafetyUtils
import com.quarolix.base.utils.PermissionHelper
import com.quarolix.trtc.CallManager

internal class ConfirmOrderSuccessClickListener(private val activity: ChoseQueenActivity, private val confirmOrder: ConfirmOrder) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // The dialog is dismissed before branching, so every button closes it.
        dialog.dismiss()
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // The first lambda given to requestCameraAndMic holds the loading and call flow. The
            // second lambda finishes the activity.
            PermissionHelper.requestCameraAndMic({
                activity.showLoading()
                activity.mViewModel.getUserSigAsync(
                    confirmOrder.confirm_uid,
                    confirmOrder.orderID,
                    CallBack.Builder<UserSig>(
                        {
                            activity.hideLoading()
                            CallManager.call(activity, it, finish = {
                                activity.finish()
                            })
                        },
                        {
                            // Only error code 119 leads to the safety step. For any other error,
                            // the activity stays open with loading hidden.
                            activity.hideLoading()

                            // code 119: the call needs a safety verification first
                            if (it?.code == 119){
                                // The retry sends the returned sign with the same ids. Its
                                // failure, or safetyPay's trailing lambda, finishes the activity.
                                PaySafetyUtils.safetyPay(activity,it.data,"视频通话",activity.mViewModel,{ sign ->
                                    activity.mViewModel.getUserSigAsync(confirmOrder.confirm_uid,confirmOrder.orderID,CallBack.Builder<UserSig>(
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
                    )
                )
            }, {
                activity.finish()
            })
        } else {
            activity.finish()
            // finish() only requests closing, so the flag is still set on this instance.
            activity.canAutoCall = false
        }
    }

}
