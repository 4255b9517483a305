/*
 * Records in the "message" preferences that the bar was closed, then hides the clicked view.
 */
package com.quarolix.message.tim

import android.view.View
import com.blankj.utilcode.util.SPUtils

object SnackBarCloseClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        SPUtils.getInstance("message").put("isCloseSnackbar", true)
        v.visibility = View.GONE
    }
}
