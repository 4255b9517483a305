/*
 * Stateless dismiss listener that calls dismiss on the reporting dialog again.
 */
package com.quarolix.message.tim

import android.content.DialogInterface

object ChatDismissListener3 : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        dialog.dismiss()
    }
}
