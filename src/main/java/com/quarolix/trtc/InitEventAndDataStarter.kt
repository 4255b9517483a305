/*
 * Starts local preview and, when isCall is set, runs a ring timer before entering the room. Each
 * tick checks isCalling; once that is true, the listener removes itself. Otherwise, at 60 elapsed
 * seconds the timer stops, the call is stopped, action becomes 3 and the hangup button is clicked
 * in code.
 */
package com.quarolix.trtc

import android.os.SystemClock
import android.view.View
import android.widget.Chronometer
import com.google.android.material.floatingactionbutton.FloatingActionButton

internal class InitEventAndDataStarter(private val activity: TRTCVideoRoomActivity) : Function0<Unit> {
    override fun invoke() {
        activity.startLocalPreview()
        if (activity.isCall) {
            activity.findViewById<Chronometer>(R.id.timer).visibility = View.VISIBLE
            activity.findViewById<Chronometer>(R.id.timer).stop()
            // Resetting base to now makes elapsed time count from this start. For example, 60500
            // ms later, 60500 / 1000 gives 60.
            activity.findViewById<Chronometer>(R.id.timer).base =
                SystemClock.elapsedRealtime()
            activity.findViewById<Chronometer>(R.id.timer)
                .onChronometerTickListener = object : Chronometer.OnChronometerTickListener {
                override fun onChronometerTick(chronometer: Chronometer) {
                    if (activity.isCalling) {
                        chronometer.onChronometerTickListener = null
                        return
                    }
                    val duration =
                        ((SystemClock.elapsedRealtime() - chronometer.base) / 1000).toInt()
                    // Hang up once 60 seconds pass without the call being in progress
                    if (duration == 60) {
                        activity.findViewById<Chronometer>(R.id.timer)
                            .stop()
                        activity.mViewModel.stopCallAsync(activity.userSig.obj_uid)
                        // action is set before performClick, so it is already 3 when the hangup
                        // button's listener runs.
                        activity.action = 3
                        activity.findViewById<FloatingActionButton>(R.id.btnHangup).performClick()
                    }
                }

            }
            activity.findViewById<Chronometer>(R.id.timer).start()

            activity.enterRoom()
        }

    }
}
