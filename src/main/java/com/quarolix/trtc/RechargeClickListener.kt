/*
 * Opens HtmlActivity with the fixed argument 15 from the clicked view's context.
 */
package com.quarolix.trtc

import android.view.View

import com.quarolix.base.ui.activity.HtmlActivity

internal object RechargeClickListener : View.OnClickListener {

    override fun onClick(view: View) {
        HtmlActivity.start(view.context, 15)
    }
}
