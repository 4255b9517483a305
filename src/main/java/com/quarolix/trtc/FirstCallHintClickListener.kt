/*
 * One shared listener that hides the tapped view and collapses its space.
 */
package com.quarolix.trtc

import android.view.View

internal object FirstCallHintClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        view.visibility = View.GONE
    }
}
