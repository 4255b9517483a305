/*
 * Implements AnimatedIndicatorInterface with two ValueAnimators that this class does not start.
 * The caller sets their values with setIntValues and then seeks both to the same play time through
 * currentPlayTime. Each update stores one end position and invalidates the tab layout. draw then
 * paints a bar between the two positions, with a round cap at each end. One end accelerates and
 * the other decelerates, so the ends separate partway through and meet again at the end value.
 */
package com.quarolix.base.widget.dathtablayout

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

/**
 * The "dachshund" indicator: a round-ended bar under the tabs whose front end runs ahead
 * (accelerating) and whose back end catches up (decelerating) between tab centres.
 */
class DachshundIndicator(private val tabLayout: DachshundTabLayout2) : AnimatedIndicatorInterface {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val oval = RectF()
    private var height = 0
    /**
     * Both ends start at the current tab's centre, so the bar is first drawn as a single circle.
     */
    private var leftX = tabLayout.getChildXCenter(tabLayout.currentPosition).toInt()
    private var rightX = leftX
    private val accelerate = AccelerateInterpolator()
    private val decelerate = DecelerateInterpolator()
    /**
     * Each animator writes only its own end position and then redraws the whole tab layout.
     */
    private val leftAnimator = animator { leftX = it }
    private val rightAnimator = animator { rightX = it }

    private fun animator(set: (Int) -> Unit) = ValueAnimator().apply {
        duration = DURATION
        addUpdateListener {
            set(it.animatedValue as Int)
            tabLayout.invalidate()
        }
    }

    /**
     * Setting the same time on both animators keeps them at the same point of the 500 ms, so one
     * scroll position fixes both ends at once.
     */
    override var currentPlayTime: Long
        get() = leftAnimator.currentPlayTime
        set(value) {
            leftAnimator.currentPlayTime = value
            rightAnimator.currentPlayTime = value
        }

    override val duration: Long
        get() = leftAnimator.duration

    override fun setSelectedTabIndicatorColor(color: Int) {
        paint.color = color
    }

    override fun setSelectedTabIndicatorHeight(height: Int) {
        this.height = height
    }

    override fun setIntValues(startXLeft: Int, endXLeft: Int, startXCenter: Int, endXCenter: Int, startXRight: Int, endXRight: Int) {
        // The end towards the movement leads.
        val forward = startXCenter < endXCenter
        leftAnimator.interpolator = if (forward) accelerate else decelerate
        rightAnimator.interpolator = if (forward) decelerate else accelerate
        leftAnimator.setIntValues(startXCenter, endXCenter)
        rightAnimator.setIntValues(startXCenter, endXCenter)
    }

    override fun draw(canvas: Canvas) {
        val bottom = tabLayout.height.toFloat()
        val top = bottom - height
        val r = height / 2f
        // Taking min and max keeps the rectangle valid whichever end is ahead, so the same code
        // draws movement in both directions.
        val l = minOf(leftX, rightX).toFloat()
        val rr = maxOf(leftX, rightX).toFloat()
        // Each cap is a circle as wide as the indicator is tall, centred on an end position, and
        // the rectangle joins the two centres.
        oval.set(l - r, top, l + r, bottom)
        canvas.drawOval(oval, paint)
        oval.set(rr - r, top, rr + r, bottom)
        canvas.drawOval(oval, paint)
        canvas.drawRect(l, top, rr, bottom, paint)
    }

    companion object {
        private const val DURATION = 500L
    }
}
