/*
 * Click handler that opens the contact-viewing dialog for the message's sender. It attaches a send
 * callback built from this listener, then shows the dialog through the owner's activity fragment
 * manager.
 */
package com.quarolix.message.tim

import android.view.View
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo
import com.quarolix.message.ui.dialog.LookWeChatQQDialog

internal class LookWeChatQQClickListener(internal val owner: CustomMessageDrawListener, private val info: MessageInfo) : View.OnClickListener {

    override fun onClick(v: View) {
        val dialog = LookWeChatQQDialog.newInstance(info.fromUser);
        dialog.sendCall = SendWeChatQQDialogCallback(this)
        dialog.show(owner.activity.supportFragmentManager)
    }
}
