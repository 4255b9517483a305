/*
 * Observes the video hangup event: marks the activity as hanging up, finishes the video room a
 * second later, then unregisters itself.
 */
package com.quarolix.www.com.ui

import android.os.Handler
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ActivityUtils
import com.quarolix.base.bus.LiveDataBus
import com.quarolix.trtc.TRTCVideoRoomActivity

class HangupObserver(val activity: MainActivity) : Observer<Any> {

    override fun onChanged(t: Any?) {
        // Stays true for the 1000 ms delay and is reset only after the room activity is finished.
        activity.isHangup = true
        Handler().postDelayed(object : Runnable {

            override fun run() {
                ActivityUtils.finishActivity(TRTCVideoRoomActivity::class.java, true)
                activity.isHangup = false
            }
        }, 1000)
        // Removes the observer stored on the activity and clears the field, so later events do not
        // reach it.
        activity.hangupObserver?.let {
            LiveDataBus.get("VideoHangup").removeObserver(it)
            activity.hangupObserver = null
        }
    }
}
