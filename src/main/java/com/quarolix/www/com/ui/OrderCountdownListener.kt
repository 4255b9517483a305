/*
 * Counts down the seconds held in a shared Ref.LongRef on each chronometer tick. It shows the
 * remainder as hours:minutes, or minutes:seconds below one hour. At zero it stops the order float
 * button and calls the activity's onResume.
 */
package com.quarolix.www.com.ui

import android.widget.Chronometer
import com.quarolix.base.bean.order.OrderList
import com.quarolix.www.com.R
import com.quarolix.www.com.widght.MainOrderFloatView
import kotlin.jvm.internal.Ref

class OrderCountdownListener constructor(
    val time: Ref.LongRef,
    private val activity: MainActivity,
    private val orderList: OrderList
) : Chronometer.OnChronometerTickListener {

    override fun onChronometerTick(chronometer: Chronometer?) {
        // The decrement runs once per tick; the Ref lets the caller see the same value.
        time.element--

        if (time.element <= 0) {
            // Zero or below ends the countdown and returns before any text update.
            val btn = activity.findViewById<MainOrderFloatView>(R.id.floatBtn)
            btn.stop()
            activity.onResume()
            return
        } else {
            // e.g. 3725 s gives hour 1 and minute 2, shown as "01:02"; seconds are dropped.
            val hour = time.element / 3600
            val minute = (time.element % 3600) / 60
            if (hour > 0) {
                chronometer?.let {
                    it.text = String.format(
                        "%s:%s",
                        if (hour < 10) "0$hour" else hour.toString(),
                        if (minute < 10) "0$minute" else minute.toString()
                    )
                }
            } else {
                // Below an hour, e.g. 125 s gives minute 2 and sec 5, shown as "02:05".
                val sec = (time.element % 3600) % 60
                chronometer?.let {
                    it.text = String.format(
                        "%s:%s",
                        if (minute < 10) "0$minute" else minute.toString(),
                        if (sec < 10) "0$sec" else sec.toString()
                    )
                }
            }


        }

    }
}
