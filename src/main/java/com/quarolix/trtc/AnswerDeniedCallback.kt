/*
 * Shows a dialog asking the user to grant camera and recording permissions, and its only button
 * opens this app's page in system settings. As a () -> Unit it can be passed as a no-argument
 * callback, and invoke simply calls showPermissionDialog.
 */
package com.quarolix.trtc

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View

import androidx.appcompat.app.AlertDialog

internal class AnswerDeniedCallback(private val v: View) : () -> Unit {

    override fun invoke() {
        showPermissionDialog()
    }

    fun showPermissionDialog() {
        AlertDialog.Builder(v.context)
            .setMessage("请开启相机及录音权限，否则无法正常视频通话！")
            .setPositiveButton("知道了",
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        v.context.startActivity(Intent().apply {
                            // Needed because v.context may not be an Activity.
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            data = Uri.fromParts("package", v.context.packageName, null)
                        })
                    }
                })
            .create()
            .show()
    }
}
