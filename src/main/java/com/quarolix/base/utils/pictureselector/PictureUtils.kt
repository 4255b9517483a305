/*
 * Chooses the single file path to use for a media item returned by the PictureSelector library,
 * preferring the most processed version of the file.
 */
package com.quarolix.base.utils.pictureselector

import com.luck.picture.lib.entity.LocalMedia
import kotlin.jvm.JvmStatic

object PictureUtils {

    @JvmStatic
    fun handleResult(result: LocalMedia): String {
        // Checks run in a fixed order: cropped, then compressed, then original, then the Android Q
        // copy, and finally path or realPath. An item that is both cropped and compressed yields
        // cutPath.
        return when {
            result.isCut -> {
                result.cutPath
            }
            result.isCompressed -> {
                result.compressPath
            }
            result.isOriginal -> {
                result.originalPath
            }
            result.androidQToPath.isNullOrEmpty() -> {
                if (result.path.isNullOrEmpty()) {
                    result.realPath
                } else {
                    result.path
                }
            }
            else -> {
                result.androidQToPath
            }
        }
    }
}
