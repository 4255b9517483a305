/*
 * Shared stateless dialog listener that only dismisses the dialog, whichever button is pressed.
 */
package com.quarolix.home.ui.activity

import android.content.DialogInterface

object UnlockSocialTipsClickListener : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface?, i: Int) {
        di?.dismiss()
    }
}
