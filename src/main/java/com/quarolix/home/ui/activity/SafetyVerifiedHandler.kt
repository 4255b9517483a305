/*
 * Receives the sign from the safety payment and repeats the contact request with it, sending the
 * result to SafetyPayResultHandler.
 */
package com.quarolix.home.ui.activity

import com.quarolix.base.net.http.CallBack

internal class SafetyVerifiedHandler(
    val parent: WeChatQQHandler
) : Function1<String, Unit> {
    override fun invoke(sign: String) {
        parent.parent.activity.mViewModel.getWeChatQQAsync(parent.parent.activity.userDetail?.id,
            CallBack.Builder(SafetyPayResultHandler(this)),sign)
    }
}
