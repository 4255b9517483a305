/*
 * Final step after safety verification: it reaches the activity through the chained actions, hides
 * loading and starts the call with the new UserSig.
 */
package com.quarolix.message.tim

import com.quarolix.base.bean.trtc.UserSig
import com.quarolix.trtc.CallManager

class SafetyVerifiedCallAction(private val verifyAction: SafetyVerifyAction) : (UserSig) -> Unit {
    override fun invoke(sig: UserSig) {
        verifyAction.resultAction.requestAction.clickListener.activity.hideLoading()
        CallManager.call(verifyAction.resultAction.requestAction.clickListener.activity, sig)
    }
}
