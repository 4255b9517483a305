/*
 * Stateless click listener that only shows a fixed long toast.
 */
package com.quarolix.message.tim

import android.view.View
import com.blankj.utilcode.util.ToastUtils

object ToastClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        ToastUtils.showLong("约她")
    }

}
