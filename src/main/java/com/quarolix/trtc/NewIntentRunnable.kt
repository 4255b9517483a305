/*
 * Starts the stored intent from the application context rather than an activity when run.
 */
package com.quarolix.trtc

import android.content.Intent

import com.quarolix.base.BaseApplication

internal class NewIntentRunnable(private val intent: Intent?) : Runnable {

    override fun run() {
        BaseApplication.instance.application.startActivity(intent)
    }
}
