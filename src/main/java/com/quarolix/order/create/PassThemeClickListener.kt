/*
 * Removes one chosen theme from the order, and its chip from the flow layout, when the chip is
 * tapped.
 */
package com.quarolix.order.create

import android.view.View
import com.google.android.material.internal.FlowLayout
import com.quarolix.order.R

internal class PassThemeClickListener(private val index: Int,private val flowView: View,
                                      private val fragment: CreateOrderMeetFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Nulling the slot instead of removing it keeps every other listener's stored index valid.
        fragment.orderInfo.items.set(index,null)
        fragment.requireView().findViewById<FlowLayout>(R.id.flowLayout).removeView(flowView)
    }
}
