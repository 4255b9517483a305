package com.quarolix.order.create

import android.content.DialogInterface

/**
 * Runs once camera and microphone are granted after the "call her?" prompt of
 * ThemeDialogClickListener. The prompt's listener is all it is given, so there is no call target
 * to dial and nothing happens.
 */
class CameraAndMicPermissionCallback(val listener: DialogInterface.OnClickListener) : () -> Unit {
    override fun invoke() {
    }
}
