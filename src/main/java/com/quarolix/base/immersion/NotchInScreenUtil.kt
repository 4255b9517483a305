package com.quarolix.base.immersion

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.Window

/** Notch (display cutout) queries through the platform API (API 28+); older systems report none. */
object NotchInScreenUtil {

    @JvmStatic
    fun hasNotchInScreen(context: Context, window: Window): Boolean =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && window.decorView.rootWindowInsets?.displayCutout != null

    /** [width, height] of the notch in px; the height is the cutout's top inset, 0 when unknown. */
    @JvmStatic
    fun getNotchSize(context: Context): IntArray {
        val window = (context as? Activity)?.window ?: return intArrayOf(0, 0)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return intArrayOf(0, 0)
        val cutout = window.decorView.rootWindowInsets?.displayCutout ?: return intArrayOf(0, 0)
        return intArrayOf(cutout.boundingRects.firstOrNull()?.width() ?: 0, cutout.safeInsetTop)
    }
}
