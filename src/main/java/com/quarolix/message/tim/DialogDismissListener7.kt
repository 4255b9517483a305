/*
 * Stateless singleton that calls dismiss again on the dialog reporting its dismissal.
 */
package com.quarolix.message.tim

import android.content.DialogInterface

object DialogDismissListener7 : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface) {
        di.dismiss()
    }
}
