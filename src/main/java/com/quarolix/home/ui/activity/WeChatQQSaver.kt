/*
 * Stores fetched contact details on the activity through setWeChat, with null as the first
 * argument.
 */
package com.quarolix.home.ui.activity

import com.quarolix.base.bean.message.WeChatQQ

internal class WeChatQQSaver(
    private val parent: ContactClickListener
) : Function1<WeChatQQ, Unit> {
    override fun invoke(it: WeChatQQ) {
        parent.activity.setWeChat(null, it)
    }
}
