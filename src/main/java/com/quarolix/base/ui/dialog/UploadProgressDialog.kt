/*
 * Shows a progress dialog while one or more local files are uploaded through an OssService
 * obtained from OssManager, with each upload identified by an integer index. Every upload entry
 * point sets totalProgress to 100 per file, stores a remote object path per index in `path`, marks
 * the index pending in `states`, and starts asyncPutImage with that index. The dialog passes
 * itself to getOssService. updateProgress merges per-index percentages into one bar value.
 * uploadComplete dismisses and hands `path` to the listener once no index is pending, and
 * displayInfo reports a message and dismisses. setOnCallbackListener must be called before the
 * last completion, or the paths are never delivered.
 */
package com.quarolix.base.ui.dialog

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.text.TextUtils
import android.util.SparseArray
import android.util.SparseIntArray
import android.view.Gravity

import androidx.core.util.forEach

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.UriUtils
import com.luck.picture.lib.entity.LocalMedia
import com.quarolix.base.R
import com.quarolix.base.mv.base.BaseDialog
import com.quarolix.base.oss.OssManager
import com.quarolix.base.oss.OssService
import com.quarolix.base.utils.FileUtil
import com.quarolix.base.utils.UserUtil
import com.quarolix.base.utils.pictureselector.PictureUtils

import kotlinx.android.synthetic.main.base_dialog_layout_upload.*

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream

class UploadProgressDialog : BaseDialog() {

    private var mService: OssService? = null
    /**
     * Latest clamped percentage (0–100) reported for each index; only used when more than one file
     * is uploading.
     */
    private val currentMap = SparseIntArray()
    /**
     * Per-index upload state: 0 means pending, 1 means finished.
     */
    private val states = SparseIntArray()
    /**
     * Remote object path per index; this same array is handed to the listener on completion.
     */
    private val path = SparseArray<String>()
    private var currentProgress = 0
    /**
     * 100 per file being uploaded, so it is the maximum possible sum of currentMap values.
     */
    private var totalProgress = 0
    private var rsp: ((SparseArray<String>) -> Unit)? = null

    init {
        setGravity(Gravity.CENTER).setMargin(40).setOutCancel(false)
    }

    companion object {
        @JvmStatic
        fun newInstance() = UploadProgressDialog()
    }

    override fun getLayout(): Int = R.layout.base_dialog_layout_upload

    override fun initEventAndData() {
        // Matches the 0–100 percentage that updateProgress computes.
        bar.max = 100
    }

    /**
     * The default path is evaluated on each call, giving uid/currentMillis; the service is created
     * once and reused by later calls.
     */
    fun uploadImg(file: File, path: String? = "${UserUtil.getUid()}/${System.currentTimeMillis()}") {
        totalProgress = 100
        // The object path is stored under key 0, while the pending state and the service index use
        // 1.
        this.path.put(0, path)
        if (mService == null) {
            mService = OssManager.getOssService(this)
        }
        states.put(1, 0);
        mService?.asyncPutImage(path, file.absolutePath, 1)
    }

    fun uploadImg(filePath: Uri?, path: String? = "${UserUtil.getUid()}/${System.currentTimeMillis()}") {
        // Tries UriUtils first and falls back to FileUtil; a null Uri, or both failing, passes a
        // null file path to the service.
        val file1 =
            if (filePath != null) {
                var file = UriUtils.uri2File(filePath)
                if (file == null)
                    file = FileUtil.getFPUriToPath(mActivity, filePath)
                file
            } else null
        totalProgress = 100
        this.path.put(0, path)
        if (mService == null) {
            mService = OssManager.getOssService(this)
        }
        states.put(1, 0);
        mService?.asyncPutImage(path, file1?.absolutePath, 1)
    }

    fun uploadImgFile(files: List<File>) {
        if (files.isNotEmpty()) {
            totalProgress = 100 * files.size
            if (mService == null) {
                mService = OssManager.getOssService(this)
            }
            // All indices are marked pending before any upload starts, so uploadComplete sees the
            // full set of indices.
            files.forEachIndexed { index, _ ->
                states.put(index, 0)
            }
            files.forEachIndexed { index, file ->
                val p = "${UserUtil.getUid()}/${index}/${System.currentTimeMillis()}"
                path.put(index, p)
                mService?.asyncPutImage(p, file.absolutePath, index)
            }
        }
    }

    fun uploadImg(files: List<LocalMedia>, isVideo: Boolean = false) {
        if (files.isNotEmpty()) {
            totalProgress = 100 * files.size
            if (mService == null) {
                mService = OssManager.getOssService(this)
            }
            files.forEachIndexed { index, localMedia ->
                val file = File(PictureUtils.handleResult(localMedia))
                // Produces uid/index/millis followed by .mp4 when isVideo is set, otherwise .png.
                val p = "${UserUtil.getUid()}/${index}/${System.currentTimeMillis()}${if (isVideo) {
                    ".mp4"
                } else {
                    ".png"
                }}"
                path.put(index, p)
                states.put(index, 0)
                mService?.asyncPutImage(p, file.absolutePath, index)
            }
        }
    }

    fun uploadReportImg(files: List<LocalMedia>) {
        if (files.isNotEmpty()) {
            totalProgress = 100 * files.size
            if (mService == null) {
                mService = OssManager.getOssService(this)
            }
            files.forEachIndexed { index, localMedia ->
                val file = File(PictureUtils.handleResult(localMedia))
                val p =
                    "${UserUtil.getUid()}/${index}/report/${System.currentTimeMillis()}${".png"}"
                path.put(index, p)
                states.put(index, 0)
                mService?.asyncPutImage(p, file.absolutePath, index)
            }
        }
    }

    fun uploadImgUri(files: List<LocalMedia>) {
        if (files.isNotEmpty()) {
            totalProgress = 100 * files.size
            if (mService == null) {
                mService = OssManager.getOssService(this)
            }
            files.forEachIndexed { index, localMedia ->
                val file = File(PictureUtils.handleResult(localMedia))
                val p = "${UserUtil.getUid()}/${index}/${System.currentTimeMillis()}"
                path.put(index, p)
                states.put(index, 0)
                mService?.asyncPutImage(p, file.absolutePath, index)
            }
        }
    }

    /**
     * Progress outside 0..100 is clamped first.
     */
    fun updateProgress(progress: Int, index: Int) {
        val p = when {
            progress > 100 -> {
                100
            }
            progress < 0 -> {
                0
            }
            else -> {
                progress
            }
        }
        // For several files the overall value is the sum of per-index percentages scaled to
        // totalProgress; e.g. 3 files (300) reporting 100, 50 and 0 give 150*100/300 = 50. The
        // lock keeps concurrent reports from corrupting currentMap.
        currentProgress = if (totalProgress > 100) {
            synchronized(currentMap) {
                currentMap.put(index, p)
                var sum = 0
                currentMap.forEach { _, value ->
                    sum += value
                }
                sum * 100 / totalProgress
            }
        } else {
            p
        }
        // The view update is posted to the UI thread; if mActivity is null the bar is not updated.
        mActivity?.runOnUiThread {
            bar.progress = currentProgress
            tv1.text = "正在上传 ${if (currentProgress == 100) {
                100
            } else {
                currentProgress
            }}%"
        }
    }

    fun displayInfo(info: String?) {
        // A null or empty message skips logging and the toast, but the dialog is still dismissed.
        if (!TextUtils.isEmpty(info)) {
            LogUtils.eTag("OSS", info)
            ToastUtils.showShort(info)
        }
        dismiss()
    }

    fun uploadComplete(index: Int) {
        // An index that was never registered is simply added as finished.
        states.put(index, 1)
        var allComplete = true
        // If states holds no entries, allComplete stays true.
        states.forEach { _, value ->
            if (value == 0) {
                allComplete = false
            }
        }
        if (allComplete) {
            dismiss()
            // Dismisses before calling back with the path array, keyed by upload index.
            rsp?.invoke(path)
        }
    }

    fun setOnCallbackListener(dialogCallback: (SparseArray<String>) -> Unit): UploadProgressDialog {
        this.rsp = dialogCallback
        return this
    }

    fun downloadComplete(bm: Bitmap?) {}

    @Throws(IOException::class)
    fun autoResizeFromStream(inputStream: InputStream): Bitmap? { // 读取图片流
        val stream = ByteArrayOutputStream()
        val buf = ByteArray(1024)
        try {
            var len = inputStream.read(buf)
            while (len != -1) {
                stream.write(buf, 0, len)
                len = inputStream.read(buf)
            }
        } finally {
            inputStream.close()
        }
        stream.close()
        val data = stream.toByteArray()
        // 获取图片实际大小
        val opts = BitmapFactory.Options()
        opts.inJustDecodeBounds = true
        // This first pass only fills outWidth and outHeight.
        BitmapFactory.decodeByteArray(data, 0, data.size, opts)
        // 计算图片二次采样比例
        opts.inSampleSize = calculateInSampleSize(opts, 200, 200)// 重新解码图片
        opts.inJustDecodeBounds = false
        return BitmapFactory.decodeByteArray(data, 0, data.size, opts)
    }

    /**
     * Returns the largest power of two that still leaves both halved dimensions above the request;
     * e.g. 1000x800 against 200x200 gives halves 500x400, and the loop stops at 2 because 400/2 is
     * not above 200.
     */
    fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int { // 调用函数之前已经给options设置了inJustDecodeBounds为true
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1
        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }
}
