/*
 * Decrements the shared remaining-seconds value once per chronometer tick and writes it as
 * HH:MM:SS text. While auto-call is enabled it also counts down the activity's auto-call counter.
 * When the remaining time reaches zero it stops the chronometer, turns auto-call off, and shows a
 * dialog whose button closes the activity. The value is held in a Ref, so the activity sees each
 * decrement.
 */
package com.quarolix.order.list

import android.content.DialogInterface
import android.widget.Chronometer
import com.quarolix.base.utils.DialogUtil
import kotlin.jvm.internal.Ref

class CountdownTickListener(private val time: Ref.LongRef, private val activity: ChoseQueenActivity) : Chronometer.OnChronometerTickListener {

    override fun onChronometerTick(chronometer: Chronometer) {
        if (activity.canAutoCall) {
            activity.autoCallTIme--
            if (activity.autoCallTIme == 0) {
                // Auto-call is turned off before the call so it fires once rather than again on
                // later ticks.
                activity.canAutoCall = false
                activity.autoCallVideo()
            }
        }
        // 格式化显示剩余时间
        time.element--
        if (time.element == 0L) {
            chronometer.stop()
            activity.canAutoCall = false
            DialogUtil.showAlertDialog(activity, "提示", "约会选择时间已过，下次手速快点吧！", listener = DialogInterface.OnClickListener { dialog, which -> dialog.dismiss();activity.finish() })
        } else {
            val hourInSeconds = 3600
            val minuteInSeconds = 60
            // Each field is split out of the remaining seconds, so 3725 shows as 01:02:05; hours
            // are not limited to 24.
            val hours = time.element.div(hourInSeconds)
            val minutes = time.element.rem(hourInSeconds).div(minuteInSeconds)
            val seconds = time.element.rem(hourInSeconds).rem(minuteInSeconds)
            chronometer.text = String.format("约会将在%s:%s:%s后过期", if (hours<10)"0$hours" else "$hours", if (minutes<10)"0$minutes" else "$minutes", if (seconds<10)"0$seconds" else "$seconds")
        }
    }

}
