/*
 * Hides the clicked view by setting it to GONE.
 */
package com.quarolix.trtc

import android.view.View

object ShowTimeTipsClickListener: View.OnClickListener {
    override fun onClick(view: View?) {
        val layout = view as View
        layout.visibility = View.GONE
    }
}
