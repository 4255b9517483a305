/*
 * Shows the previewer's position as a row of small round dots centred near the bottom of the page.
 * attach must run first to create the row; onShow then rebuilds the dots only when the page count
 * changes and recolours every dot on each call.
 */
package com.quarolix.diooto.interfaces

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.blankj.utilcode.util.SizeUtils

/** A row of dots at the bottom; the current page's dot is white, the others grey. */
class CircleIndexIndicator : IIndicator {
    private var dots: LinearLayout? = null

    override fun attach(parent: FrameLayout) {
        dots = LinearLayout(parent.context).also {
            parent.addView(it, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL).apply { bottomMargin = SizeUtils.dp2px(24f) })
        }
    }

    override fun onShow(count: Int, position: Int) {
        val row = dots ?: return
        // With one page or none no dots are drawn; a row built earlier for more pages is left as
        // it was.
        if (count < 2) return
        // For example, 3 urls on the first call: 0 children against 3, so three 6dp dots with 3dp
        // side margins are added; later calls with 3 reuse them.
        if (row.childCount != count) {
            row.removeAllViews()
            val size = SizeUtils.dp2px(6f)
            repeat(count) {
                row.addView(View(row.context), LinearLayout.LayoutParams(size, size).apply { setMargins(size / 2, 0, size / 2, 0) })
            }
        }
        for (i in 0 until count) {
            row.getChildAt(i).background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(if (i == position) Color.WHITE else Color.GRAY)
            }
        }
    }
}
