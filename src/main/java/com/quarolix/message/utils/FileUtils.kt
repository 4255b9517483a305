package com.quarolix.message.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.Image
import androidx.exifinterface.media.ExifInterface
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream

/**
 * Files of the camera screen: where photos and videos go, saving a captured JPEG image, deleting.
 */
object FileUtils {

    private fun newFile(context: Context, dir: String, ext: String): String {
        val folder = File(context.getExternalFilesDir(null) ?: context.filesDir, dir)
        folder.mkdirs()
        return File(folder, "${System.currentTimeMillis()}.$ext").absolutePath
    }

    fun getUploadVideoFile(context: Context): String = newFile(context, "video", "mp4")

    fun getUploadPhotoFile(context: Context): String = newFile(context, "photo", "jpg")

    /** Deletes a file or a folder with its contents. */
    fun delteFiles(file: File) {
        file.listFiles()?.forEach { delteFiles(it) }
        file.delete()
    }

    /** Writes the JPEG image to path (upright and mirrored for the front camera) and closes it; false on failure. */
    fun savePhoto(path: String, image: Image, isFront: Boolean): Boolean {
        return try {
            val buffer = image.planes[0].buffer
            val bytes = ByteArray(buffer.remaining())
            buffer.get(bytes)
            FileOutputStream(path).use { out ->
                if (isFront) {
                    val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    // The copy keeps no EXIF, so the turn that its orientation tag asks for is made
                    // first, and the mirror then runs in the upright picture's axes.
                    val turn = ExifInterface(ByteArrayInputStream(bytes)).rotationDegrees.toFloat()
                    val m = Matrix().apply { postRotate(turn); postScale(-1f, 1f) }
                    Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, m, true)
                        .compress(Bitmap.CompressFormat.JPEG, 95, out)
                } else out.write(bytes)
            }
            true
        } catch (e: Exception) {
            false
        } finally {
            image.close()
        }
    }
}
