/*
 * Last step of the paid unlock chain: stores the returned contacts on the activity, then shows the
 * unlock tip with the viewed user's nickname and id.
 */
package com.quarolix.home.ui.activity

import com.quarolix.base.bean.message.WeChatQQ

internal class SafetyPayResultHandler(
    private val parent: SafetyVerifiedHandler
) : Function1<WeChatQQ, Unit> {
    override fun invoke(it: WeChatQQ) {
        parent.parent.parent.activity.setWeChat(null, it)
        // The tip is skipped if userDetail is null.
        parent.parent.parent.activity.userDetail?.apply {
            parent.parent.parent.activity.showTipsByUnlockSocial(this.nickname,this.id)
        }
    }
}
