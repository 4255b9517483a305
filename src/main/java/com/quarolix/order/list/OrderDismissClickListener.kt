/*
 * Dialog button listener singleton: pressing any button just dismisses the dialog.
 */
package com.quarolix.order.list

import android.content.DialogInterface

object OrderDismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }
}
