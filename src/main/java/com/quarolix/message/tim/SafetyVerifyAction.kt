/*
 * Requests the UserSig again for the same chat id, passing the string from the safety check, with
 * SafetyVerifiedCallAction as the handler.
 */
package com.quarolix.message.tim

import com.quarolix.base.net.http.CallBack

class SafetyVerifyAction(val resultAction: CallSigResultAction) : (String) -> Unit {
    override fun invoke(data: String) {
        resultAction.requestAction.clickListener.activity.mViewModel.getUserSigAsync(resultAction.info.id,
            CallBack.Builder(SafetyVerifiedCallAction(this)), data)
    }
}
