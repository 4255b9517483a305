/*
 * A WorkManager worker that logs each run, obtains the TrtcReceive instance for the worker's
 * context and reports success.
 */
package com.quarolix.www.com.utils

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.blankj.utilcode.util.LogUtils

class KeepLiveWork(private val context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    override fun doWork(): Result {
        LogUtils.dTag("KeepLiveWork", "doWork")
        // The returned instance is not kept.
        TrtcReceive.getInstance(context)
        return Result.success()
    }

    override fun onStopped() {
        super.onStopped()
        LogUtils.dTag("KeepLiveWork", "onStopped")
    }
}
