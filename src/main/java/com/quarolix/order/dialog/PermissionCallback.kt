/*
 * Runs once camera and microphone are granted. It shows loading and fetches a user signature for
 * the target user and order. On success it hides loading and starts the call, and the other result
 * goes to UserSigResultCallback.
 */
package com.quarolix.order.dialog

import com.quarolix.base.bean.trtc.UserSig
import com.quarolix.base.net.http.CallBack
import com.quarolix.trtc.CallManager

class PermissionCallback(val listener: ConfirmClickListener) : () -> Unit {

    override fun invoke() {
        listener.callback.listener.meetDialog.apply {
            showLoading()
            // The !! holds because the confirmation leading here is shown only when a target user
            // exists.
            mViewModel?.getUserSigAsync(
                listener.callback.listener.targetUser!!.id,
                orderInfo.id,
                CallBack.Builder(
                    { userSig: UserSig ->
                        hideLoading()
                        mActivity?.let { activity ->
                            CallManager.call(activity, userSig)
                        }
                    }, UserSigResultCallback(this@PermissionCallback)
                )
            )
        }
    }
}
