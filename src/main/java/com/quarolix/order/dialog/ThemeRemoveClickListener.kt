/*
 * Removes one chosen theme: it clears that theme's slot in orderInfo.items and drops its view from
 * the flow layout.
 */
package com.quarolix.order.dialog

import android.view.View
import com.google.android.material.internal.FlowLayout
import com.quarolix.order.R

internal class ThemeRemoveClickListener(private val index : Int, private val flowView : View, private val dialog: CreateOrderMeetDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The slot is set to null rather than removed, so the indexes held by other remove
        // listeners still point at their own themes.
        dialog.orderInfo.items.set(index,null)
        dialog.requireView().findViewById<FlowLayout>(R.id.flowLayout).removeView(flowView)
    }
}
