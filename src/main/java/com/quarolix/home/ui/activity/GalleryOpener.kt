/*
 * PermissionDialogClickListener hands this to PermissionHelper, and invoking it opens the image
 * picker for the album request. The picker is set for one compressed image, and its result returns
 * to the activity under request code 188.
 */
package com.quarolix.home.ui.activity

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.quarolix.base.utils.pictureselector.GlideCacheEngine
import com.quarolix.base.utils.pictureselector.GlideEngine
import com.quarolix.base.utils.pictureselector.loadCacheResourcesCallback

internal class GalleryOpener(
    private val parent: PermissionDialogClickListener
) : Function0<Unit> {
    override fun invoke() {
        openGallery()
    }

    fun openGallery() {
        // parent.parent.parent walks from PermissionDialogClickListener through
        // AlbumRequestClickListener and UserDetailObserver to reach the activity that receives the
        // result.
        PictureSelector.create(parent.parent.parent.activity)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())
            .isOriginalImageControl(true)
            .maxSelectNum(1)
            .queryMaxFileSize(24f)
            .isCompress(true)
            .forResult(188)
    }
}
