/*
 * Shows a confirm dialog on tap; its button listener, PermissionDialogClickListener, passes on to
 * GalleryOpener to pick the photo for the album request.
 */
package com.quarolix.home.ui.activity

import android.view.View

import com.quarolix.base.utils.DialogUtil

internal class AlbumRequestClickListener(
    val parent: UserDetailObserver
) : View.OnClickListener {
    override fun onClick(view: View) {
        DialogUtil.showAlertDialog(
            view.context, "提示", "申请查看她的相册需要发送一张你的自拍照。\n你的照片将在对方查看后焚毁",
            "选照片", "取消", false, false,
            null, false,
            PermissionDialogClickListener(this), null
        )
    }
}
