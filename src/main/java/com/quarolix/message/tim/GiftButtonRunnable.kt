/*
 * Runnable that, when run, asks the activity to show its glide view anchored on the gift button.
 */
package com.quarolix.message.tim

import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout

class GiftButtonRunnable(val layout: InputLayout, val activity: TimChatActivity) : Runnable {
    override fun run() {
        activity.showGlideView(layout.btnGIft)
    }
}
