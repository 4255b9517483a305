/*
 * Renders a view into an ARGB bitmap, writes it as a PNG under the camera folder of external
 * storage, and registers it with the gallery. The capture runs at once on the caller's thread.
 * Only the saving runs in a coroutine on the main dispatcher, with the file writing moved to the
 * IO dispatcher. saveSuccess becomes true once the file is written, whether or not the media store
 * insert works. An IOException while writing ends the coroutine without a toast or a saveSuccess
 * update.
 */
package com.quarolix.base.ui.vm

import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaScannerConnection
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.ToastUtils
import com.quarolix.base.BaseApplication
import com.quarolix.base.mv.mvvm.BaseViewModel
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SharePosterVM : BaseViewModel(), CoroutineScope {
    override val coroutineContext: CoroutineContext
        get() = Job() + Dispatchers.Main

    val saveSuccess = MutableLiveData<Boolean>()

    fun saveViewBitmap(view: View) {

        saveMyBitmap(captureView(view))
    }

    /**
     * The size defaults to the view's current width and height, so call it after layout;
     * Bitmap.createBitmap throws when either value is zero.
     */
    fun captureView(
        view: View,
        width: Int = view.width,
        height: Int = view.height
    ): Bitmap {
        val bmp = Bitmap.createBitmap(
            width, height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bmp)
        view.draw(canvas)
        return bmp
    }

    private fun saveMyBitmap(bitmap: Bitmap) {
        launch {
            val sdcardPath: String = Environment.getExternalStorageDirectory().path
            // The millisecond timestamp keeps the names of separate saves apart.
            val f = File(sdcardPath + "/DCIM/Camera/" + "meedare" + System.currentTimeMillis() + ".png")
            val inputFileName = try { withContext(Dispatchers.IO) {
                f.createNewFile()
                val fOut = FileOutputStream(f)

                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut)
                fOut.flush()
                fOut.close()
                f.path
            } } catch (e: IOException) {
                e.printStackTrace()
                return@launch
            }

            // This takes the last path segment, so ".../DCIM/Camera/meedare123.png" gives
            // "meedare123.png" as the gallery title.
            val split: Array<String> = inputFileName.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val fileName = split[split.size - 1]
            var inserted = false
            try {
                // insertImage returns null when it cannot add the image, so inserted stays false.
                // A FileNotFoundException also leaves it false, and either case falls back to the
                // media scan below.
                inserted = MediaStore.Images.Media.insertImage(
                    BaseApplication.instance.application.contentResolver,
                    inputFileName,
                    fileName,
                    null
                ) != null
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }
            // 最后通知图库更新
            if (!inserted) MediaScannerConnection.scanFile(
                BaseApplication.instance.application,
                arrayOf(inputFileName ),
                null, null
            )
            // These run on the main thread after any write that did not fail.
            ToastUtils.showShort("图片保存成功")
            saveSuccess.setValue(true)
        }

    }
}
