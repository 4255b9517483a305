package com.quarolix.order.create

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Overlaps the heads of the avatar row: every head after the first is pulled 12dp to the left. */
class TopListDecoration(private val list: List<Int>) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) in 1 until list.size) {
            outRect.left = -(12 * view.resources.displayMetrics.density).toInt()
        }
    }
}
