/*
 * Invoked with a sign string, it requests a user signature for the target user and this order.
 * With the result it hides loading and starts a call through CallManager.
 */
package com.quarolix.order.dialog

import androidx.appcompat.app.AppCompatActivity
import com.quarolix.base.bean.BaseBean
import com.quarolix.base.bean.trtc.UserSig
import com.quarolix.base.net.http.CallBack
import com.quarolix.trtc.CallManager

internal class SignCallback(private val activity: AppCompatActivity, private val outer: UserSigHost, private val errData: BaseBean<UserSig>) : (String) -> Unit {
    override fun invoke(sign: String) {
        // Because of the ?. call, no request is made when mViewModel is null.
        outer.outer.outer.outer.outer.outer.mViewModel?.getUserSigAsync(outer.outer.outer.outer.outer.targetUser.id, outer.outer.outer.outer.outer.outer.orderInfo.id, CallBack.Builder<UserSig>({
            outer.outer.outer.outer.outer.outer.hideLoading()
            CallManager.call(activity, it)
        }), sign)
    }
}
