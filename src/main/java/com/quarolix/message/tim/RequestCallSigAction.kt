/*
 * Shows loading and requests a UserSig for the chat's id. CallSigAction handles the sig and
 * CallSigResultAction handles the full response. Nothing is requested when chatInfo is null.
 */
package com.quarolix.message.tim

import com.quarolix.base.net.http.CallBack

class RequestCallSigAction(val clickListener: CallClickListener) : () -> Unit {
    override fun invoke() {
        clickListener.activity.showLoading()
        clickListener.activity.chatInfo?.let {
            clickListener.activity.mViewModel.getUserSigAsync(it.id, CallBack.Builder(
                CallSigAction(this),
                CallSigResultAction(it, this)
            ))
        }
    }
}
