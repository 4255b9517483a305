/*
 * Runs a per-second countdown on a Chronometer. Each tick lowers the shared seconds counter. At
 * zero it stops the timer, runs the optional end listener and hides the view; otherwise it shows
 * the time left as hh:mm:ss followed by the label.
 */
package com.quarolix.order.list

import android.view.View
import android.widget.Chronometer
import kotlin.jvm.internal.Ref

class OrderListCountdownTickListener (
    private val time: Ref.LongRef,
    private val orderTime: Chronometer,
    private val listener: Chronometer.OnChronometerTickListener?,
    private val es: String
) :
    Chronometer.OnChronometerTickListener {
    override fun onChronometerTick(chronometer: Chronometer) {
        time.element -= 1
        if (time.element <= 0) {
            orderTime.stop()
            listener?.onChronometerTick(chronometer)
            orderTime.visibility = View.INVISIBLE
        } else {
            val str = String.format(
                "%s:%s:%s后%s",
                if (time.element / 3600 < 10) "0" + time.element / 3600 else time.element / 3600,
                if (time.element % 3600 / 60 < 10) "0" + time.element % 3600 / 60 else time.element % 3600 / 60,
                if (time.element % 3600 % 60 < 10) "0" + time.element % 3600 % 60 else time.element % 3600 % 60,
                es
            )
            chronometer.text = str
        }
    }
}
