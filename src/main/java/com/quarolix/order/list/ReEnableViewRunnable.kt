/*
 * Re-enables the given view and hides the list's loading indicator when run.
 */
package com.quarolix.order.list

import android.view.View

class ReEnableViewRunnable(private val parent: OrderChildClickListener, private val view: View) :
    Runnable {
    override fun run() {
        view.isEnabled = true
        parent.parent.hideLoading()
    }
}
