/*
 * Hides the hint view when it is tapped, as one shared singleton listener.
 */
package com.quarolix.trtc

import android.view.View

internal object MeetHintClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        view.visibility = View.GONE
    }
}
