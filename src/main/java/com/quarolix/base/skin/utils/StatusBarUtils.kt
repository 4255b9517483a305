package com.quarolix.base.skin.utils

import android.app.Activity
import com.blankj.utilcode.util.BarUtils

object StatusBarUtils {
    /** Paints the status bar in color. */
    @JvmStatic
    fun forStatusBar(activity: Activity, color: Int) {
        BarUtils.setStatusBarColor(activity, color)
    }
}
