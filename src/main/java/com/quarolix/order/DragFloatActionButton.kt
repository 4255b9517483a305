/*
 * Slides this image view sideways off screen and back with 500 ms decelerating animations.
 * dragType holds which of the two positions it is in, and isDraging marks a running animation. A
 * show requested while a hide is still running is saved in moveUp and replayed when that hide
 * ends.
 */
package com.quarolix.order

import android.content.Context
import android.util.AttributeSet
import android.view.animation.DecelerateInterpolator
import androidx.appcompat.widget.AppCompatImageView

class DragFloatActionButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {



    /**
     * 是否拖动
     */
    private var isDrag: Boolean = false

    /**
     * Set while either slide animation runs. Both methods ignore new calls while it is true,
     * except that a show during a hide is recorded for later.
     */
    private var isDraging = false

    /**
     * 父布局宽高;
     */
    private var parentWidth = 0
    private var parentHeight = 0

    /**
     * Pending show flag. Only showDragFloat sets it, during a running hide, and the hide's end
     * action clears it.
     */
    private var moveUp = false

    fun hideDragFloat() {
        if (dragType == 2 && !isDraging) {
            isDraging = true
            // Example: with parentWidth 1080 and width 160, the view moves right by 1080 + 160 -
            // 80 = 1160 px.
            animate().setInterpolator(DecelerateInterpolator())
                .setDuration(500).xBy((parentWidth + width - 80).toFloat())
                .withEndAction {
                    dragType = 1
                    isDraging = false
                    if (moveUp) {
                        moveUp = false
                        showDragFloat()
                    }
                }.start()
        }
    }


    /**
     * 2 is the state that hideDragFloat starts from and showDragFloat ends in; 1 is the reverse.
     */
    private var dragType = 2

    public fun showDragFloat() {
        if (dragType == 1 && !isDraging) {
            isDraging = true
            animate().setInterpolator(DecelerateInterpolator())
                .setDuration(500).xBy((parentWidth - (width - 80)).toFloat())
                .withEndAction {
                    dragType = 2
                    isDraging = false
                }.start()
        } else if (dragType == 2 && isDraging) {
            // Reached only while a hide is running; the request is kept until that hide
            // completes.
            moveUp = true
        }
    }


    /**
     * 判断是否按压或拖动
     */
    private fun isNotDrag(): Boolean {
        // True only when no drag is flagged and the view sits exactly at x 0 or exactly at
        // parentWidth minus its own width.
        return !isDrag && (x == 0f || x == (parentWidth - width).toFloat())
    }


}
