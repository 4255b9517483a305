package com.quarolix.order.dialog

import androidx.appcompat.app.AppCompatActivity
import com.quarolix.base.bean.BaseBean
import com.quarolix.base.bean.trtc.UserSig
import com.quarolix.base.net.http.CallBack
import com.quarolix.trtc.CallManager

/**
 * After the safety check of a video call (code 119, errData): asks for the user sig again with
 * the returned sign and starts the call.
 */
class SafetyPayCallback(
    private val activity: AppCompatActivity,
    private val callback: UserSigResultCallback,
    private val errData: BaseBean<UserSig>
) : (String) -> Unit {
    override fun invoke(sign: String) {
        val listener = callback.permission.listener.callback.listener
        listener.meetDialog.apply {
            mViewModel?.getUserSigAsync(listener.targetUser?.id, orderInfo.id, CallBack.Builder<UserSig>({
                hideLoading()
                CallManager.call(this@SafetyPayCallback.activity, it)
            }), sign)
        }
    }
}
