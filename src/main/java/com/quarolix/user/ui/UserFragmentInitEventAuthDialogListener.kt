package com.quarolix.user.ui

import android.content.DialogInterface
import com.quarolix.base.utils.JumpUtil

/**
 * "立即认证" in the daily reminder opens real-person verification; the other button only closes it.
 */
class UserFragmentInitEventAuthDialogListener(observer: UserFragmentInitEventObserver) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        if (which == DialogInterface.BUTTON_POSITIVE) {
            JumpUtil.jumpProveActivity(0)
        }
    }
}
