/*
 * Acts only on the album dialog's positive button by passing a GalleryOpener to the camera and
 * storage permission request; other buttons do nothing.
 */
package com.quarolix.home.ui.activity

import android.content.DialogInterface

import com.quarolix.base.utils.PermissionHelper

internal class PermissionDialogClickListener(
    val parent: AlbumRequestClickListener
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when(which) {
            DialogInterface.BUTTON_POSITIVE -> {
                PermissionHelper.requestCameraAndStorage(GalleryOpener(this))
            }
        }
    }
}
