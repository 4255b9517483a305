/*
 * Handles the call confirmation dialog for uid. On the positive button it asks for camera and
 * microphone, fetches a user signature and starts the call with it. If the fetch fails with code
 * 119, it runs a payment flow whose callback fetches the signature again and then calls.
 */
package com.quarolix.www.com.ui

import android.content.DialogInterface
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.utils.PaySafetyUtils
import com.quarolix.base.utils.PermissionHelper
import com.quarolix.trtc.CallManager

class CallDialogClickListener constructor(private val activity: MainActivity, val uid: String) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Runs before the button check, so every button closes the dialog; only BUTTON_POSITIVE
        // does more.
        dialog?.dismiss()
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {

                // The loading indicator, the fetch and the call run only inside the permission
                // listener.
                PermissionHelper.requestCameraAndMic(listener = {

                    activity.showLoading()
                    activity.mViewModel.getUserSigAsync(
                        uid,
                        "", CallBack.Builder({
                            // The fetched result is passed straight to CallManager.call.
                            CallManager.call(activity, it)

                        }, { it ->
                            if (it?.code == 119) {
                                // Reached only for error code 119; other failures get no handling
                                // here.
                                activity.hideLoading()
                                // The error's data goes to the payment flow; the trailing lambda
                                // shows loading again and repeats the fetch.
                                PaySafetyUtils.safetyPay(
                                    activity,
                                    it.data,
                                    "视频通话",
                                    null
                                ) {
                                    activity.showLoading()
                                    activity.mViewModel.getUserSigAsync(
                                        uid,
                                        "",
                                        CallBack.Builder({

                                            // On the retry, loading is hidden before the call
                                            // starts.
                                            activity.hideLoading()
                                            CallManager.call(activity, it)
                                        }), it
                                    )
                                }

                            }
                        })
                    )


                })
            }
        }

    }
}
