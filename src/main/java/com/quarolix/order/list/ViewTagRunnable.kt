/*
 * When run, sets the given view's tag to the Int 2.
 */
package com.quarolix.order.list

import android.view.View

internal class ViewTagRunnable(private val view: View) : Runnable {
    override fun run() {
        view.setTag(2)
    }

}
