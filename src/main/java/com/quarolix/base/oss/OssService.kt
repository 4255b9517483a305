/*
 * Wraps an OSSClient for one bucket. asyncPutImage checks the local file and starts an
 * asynchronous upload. It reports progress as a whole percentage, plus success or failure text, to
 * the optional UploadProgressDialog under the caller's index. asyncDeleteObject passes a delete
 * request straight to the client with the caller's callback. Success and failure reports are
 * posted to the UI thread through ThreadUtils.
 */
package com.quarolix.base.oss

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest
import com.alibaba.sdk.android.oss.model.DeleteObjectResult
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.blankj.utilcode.util.ThreadUtils
import com.quarolix.base.ui.dialog.UploadProgressDialog
import java.io.File

/** Uploads and deletes objects of one bucket; upload progress, completion and errors go to the dialog. */
class OssService @JvmOverloads constructor(
        private val oss: OSSClient,
        private val bucket: String,
        private val dialog: UploadProgressDialog? = null,
) {

    /** Uploads the file at localPath as objectKey; index tells the dialog which upload it is. */
    fun asyncPutImage(objectKey: String?, localPath: String?, index: Int) {
        // A null or empty key, a null path or a missing file stops here with a message and sends
        // no request, so the dialog gets no uploadComplete for this index.
        if (objectKey.isNullOrEmpty() || localPath == null || !File(localPath).exists()) {
            ThreadUtils.runOnUiThread { dialog?.displayInfo("文件不存在") }
            return
        }
        val put = PutObjectRequest(bucket, objectKey, localPath)
        // The percentage uses integer division: 3 of 8 bytes gives 300 / 8 = 37. A total of 0 is
        // skipped so nothing is divided by zero. Progress is passed to the dialog without
        // switching to the UI thread.
        put.setProgressCallback { _, current, total ->
            if (total > 0) dialog?.updateProgress((current * 100 / total).toInt(), index)
        }
        oss.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                ThreadUtils.runOnUiThread { dialog?.uploadComplete(index) }
            }

            override fun onFailure(request: PutObjectRequest, clientException: ClientException?, serviceException: ServiceException?) {
                // The client exception's message comes first, then the service's raw response
                // text, then the service exception's message. If all are null, null goes to
                // displayInfo.
                val info = clientException?.message ?: serviceException?.rawMessage ?: serviceException?.message
                ThreadUtils.runOnUiThread { dialog?.displayInfo(info) }
            }
        })
    }

    fun asyncDeleteObject(objectKey: String, callback: OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult>?) {
        oss.asyncDeleteObject(DeleteObjectRequest(bucket, objectKey), callback)
    }
}
