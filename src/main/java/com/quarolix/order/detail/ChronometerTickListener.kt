/*
 * Each chronometer tick asks the fragment's view model to reload the order detail, so the screen
 * keeps polling while the chronometer runs.
 */
package com.quarolix.order.detail

import android.widget.Chronometer

class ChronometerTickListener(private val fragment: OrderDetailFragment) :
    Chronometer.OnChronometerTickListener {
    override fun onChronometerTick(chronometer: Chronometer) {
            fragment.mViewModel?.getOrderDetail(fragment.orderId)
    }
}
