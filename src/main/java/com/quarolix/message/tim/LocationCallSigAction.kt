/*
 * Holds the activity directly; given a UserSig, it hides loading and starts the call through
 * CallManager.
 */
package com.quarolix.message.tim

import com.quarolix.base.bean.trtc.UserSig
import com.quarolix.trtc.CallManager

class LocationCallSigAction(private val activity: TimChatActivity) : (UserSig) -> Unit {
    override fun invoke(sig: UserSig) {
        activity.hideLoading()
        CallManager.call(activity, sig)
    }

}
