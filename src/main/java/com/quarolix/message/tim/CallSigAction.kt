/*
 * Success handler of the signature request: it hides the loading indicator, then starts the call
 * through CallManager with the received UserSig.
 */
package com.quarolix.message.tim

import com.quarolix.base.bean.trtc.UserSig
import com.quarolix.trtc.CallManager

class CallSigAction(private val requestAction: RequestCallSigAction) : (UserSig) -> Unit {
    override fun invoke(data: UserSig) {
        requestAction.clickListener.activity.hideLoading()
        CallManager.call(requestAction.clickListener.activity, data)
    }
}
