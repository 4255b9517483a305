/*
 * Applies the follow state returned for the viewed user. True shows the followed label and selects
 * btnAttention, and false restores the follow label and clears selection.
 */
package com.quarolix.home.ui.activity

import android.view.View
import android.widget.TextView

import com.quarolix.home.R

internal class AttentionStateUpdater(
    private val parent: AttentionClickListener,
    private val clickedView: View
) : Function1<Boolean, Unit> {
    override fun invoke(it: Boolean) {
        // When btnAttention is not in the activity's layout, the whole update is skipped, and the
        // clicked view also stays disabled.
        if (parent.activity.findViewById<TextView>(R.id.btnAttention) != null) {
            clickedView.isEnabled = true
            if (it) {
                parent.activity.findViewById<TextView>(R.id.btnAttention).text = "已关注"
                parent.activity.findViewById<TextView>(R.id.btnAttention).isSelected = true
            } else {
                parent.activity.findViewById<TextView>(R.id.btnAttention).text = "关注Ta"
                parent.activity.findViewById<TextView>(R.id.btnAttention).isSelected = false
            }

        }
    }
}
