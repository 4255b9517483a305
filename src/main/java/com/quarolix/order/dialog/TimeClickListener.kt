/*
 * Opens the time picker for the order's items only once a place id is set, and sends the result to
 * TimeSelectedCallback. Input focus is cleared in every case.
 */
package com.quarolix.order.dialog

import android.view.View

class TimeClickListener(val meetDialog: CreateOrderMeetDialog) : View.OnClickListener {

    override fun onClick(view: View) {
        meetDialog.apply {
            orderInfo.poiid?.let {
                CreateOrderTimeDialog.newInstance(orderInfo.items)
                    .setOnCallbackListener(TimeSelectedCallback(this@TimeClickListener))
                    .show(childFragmentManager)
            }
            etClearFocus()
        }
    }
}
