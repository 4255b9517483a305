/*
 * Service that shows one tappable TextView as an overlay window in the top-right corner while it
 * runs and removes it in onDestroy. Repeated start commands reuse the existing view because
 * floatView guards its creation. A tap moves the app's first task to the front and stops the
 * service, which leads to onDestroy removing the window.
 */
package com.quarolix.trtc.floatview

import android.app.ActivityManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView

/**
 * The small floating window of a running call, shown over other apps (needs the overlay
 * permission). A tap brings the call back to the front and closes the window.
 */
class FloatingService : Service() {
    private var floatView: TextView? = null

    override fun onBind(intent: Intent?) = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (floatView == null) {
            val view = TextView(this).apply {
                text = "视频通话中"
                setTextColor(Color.WHITE)
                setBackgroundColor(0xCC000000.toInt())
                setPadding(30, 20, 30, 20)
                setOnClickListener {
                    (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).appTasks.firstOrNull()?.moveToFront()
                    stopSelf()
                }
            }
            val params = WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT)
            params.gravity = Gravity.TOP or Gravity.END
            (getSystemService(Context.WINDOW_SERVICE) as WindowManager).addView(view, params)
            floatView = view
        }
        // With START_NOT_STICKY the system does not recreate the service after killing it, so the
        // window is not shown again on its own.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing floatView keeps removeView from running twice for the same view.
        floatView?.let { (getSystemService(Context.WINDOW_SERVICE) as WindowManager).removeView(it) }
        floatView = null
    }
}
