package com.quarolix.order.detail

import com.quarolix.base.bean.trtc.UserSig
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.utils.UserUtil
import com.quarolix.trtc.CallManager

internal class CallPartnerAction(private val handler: InitEventHandler) : Function0<Unit> {
    override fun invoke() {
        // Call whichever side of the order is not the current user
        val otherUid =
            if (handler.fragment.orderInfo.user_uid == UserUtil.getUid()) handler.fragment.orderInfo.object_uid else handler.fragment.orderInfo.user_uid
        // Loading is hidden in both the success and the failure callback, so any finished request
        // clears it; a 119 answer asks for the payment safety check and calls again.
        handler.fragment.showLoading()
        handler.fragment.mViewModel?.getUserSigAsync(
            otherUid, handler.fragment.orderInfo.id,
            CallBack.Builder<UserSig>({ data: UserSig ->
                handler.fragment.hideLoading()
                // Without an attached activity the signature is dropped and no call starts.
                handler.fragment.mActivity?.let { CallManager.call(it, data) }
            }, VideoCallSafetyAction(handler, otherUid ?: "")),
        )
    }
}
