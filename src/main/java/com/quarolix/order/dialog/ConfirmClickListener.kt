/*
 * Handles the video-call confirmation dialog. Any button closes it, and only the positive button
 * goes on to request camera and microphone access.
 */
package com.quarolix.order.dialog

import android.content.DialogInterface
import com.quarolix.base.utils.PermissionHelper

class ConfirmClickListener(val callback: ThemeItemCallback) :
    DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
        if (i == DialogInterface.BUTTON_POSITIVE) {
            PermissionHelper.requestCameraAndMic(
                PermissionCallback(this)
            )
        }
    }
}
