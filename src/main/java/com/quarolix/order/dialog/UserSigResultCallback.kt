/*
 * Handles the result passed to the signature request's second handler. Loading is hidden for every
 * result, including null. Only code 119 with a live activity continues, passing this callback and
 * the response to SafetyPayCallback.
 */
package com.quarolix.order.dialog

import com.quarolix.base.bean.BaseBean
import com.quarolix.base.bean.trtc.UserSig
import com.quarolix.base.utils.PaySafetyUtils

class UserSigResultCallback(val permission: PermissionCallback): (BaseBean<UserSig>?) -> Unit {

    override fun invoke(bean: BaseBean<UserSig>?) {
        permission.listener.callback.listener.meetDialog.hideLoading()
        // Code 119 requires a safety verification before the call can go on
        if (bean != null && bean.code == 119) {
            permission.listener.callback.listener.meetDialog.mActivity?.let { activity ->
                PaySafetyUtils.safetyPay(
                    activity, bean.data, "视频通话",
                    permission.listener.callback.listener.meetDialog.mViewModel,
                    SafetyPayCallback(activity, this, bean)
                )
            }
        }
    }
}
