package com.quarolix.trtc

import android.content.DialogInterface

/**
 * Dialog button handler that only dismisses the dialog, whichever button was pressed.
 */
object ShowTipsByUnlockSocialClickListener:DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
