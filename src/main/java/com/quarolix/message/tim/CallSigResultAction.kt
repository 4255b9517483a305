/*
 * Handles the whole response bean of the signature request, which may be null. It continues only
 * for code 119, passing the bean's data to PaySafetyUtils.safetyPay with SafetyVerifyAction as the
 * follow-up.
 */
package com.quarolix.message.tim

import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.quarolix.base.bean.BaseBean
import com.quarolix.base.bean.trtc.UserSig
import com.quarolix.base.utils.PaySafetyUtils

class CallSigResultAction(val info: ChatInfo, val requestAction: RequestCallSigAction) : (BaseBean<UserSig>?) -> Unit {
    override fun invoke(bean: BaseBean<UserSig>?) {
        // Loading is hidden first, so it ends for a null bean and for every other code, and those
        // cases stop here.
        requestAction.clickListener.activity.hideLoading()
        // Code 119 asks for a safety verification before the call can start
        if (bean?.code == 119) {
            PaySafetyUtils.safetyPay(
                requestAction.clickListener.activity,
                bean.data,
                "视频通话",
                requestAction.clickListener.activity.mViewModel,
                SafetyVerifyAction(this)
            )
        }
    }
}
