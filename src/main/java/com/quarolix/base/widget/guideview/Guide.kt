/*
 * Shows a guide over an activity by adding a full-screen MaskView to the window's decor view. The
 * mask dims everything except a hole around the builder's target, meaning its window bounds plus
 * padding, and lays out each component's view beside that hole. show and dismiss are paired
 * through the mask field, and both report the new state to the builder's listener. Components and
 * their views are added in the same order, so onLayout can pair the child at index i with
 * components[i].
 */
package com.quarolix.base.widget.guideview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.SizeUtils

/** A dimmed mask over the activity with a hole around the target and the components beside it. */
class Guide internal constructor(private val builder: GuideBuilder) {
    /**
     * The field is non-null while the guide is shown. It stops show from adding a second mask and
     * makes a second dismiss do nothing.
     */
    private var mask: MaskView? = null

    fun show(activity: Activity) {
        val target = builder.target ?: return
        // The target's location is read only at this point, so a target that moves later leaves
        // the hole where it was.
        if (mask != null) return
        val loc = IntArray(2)
        // Window coordinates match the mask's coordinates because the mask fills the decor view,
        // the window's root.
        target.getLocationInWindow(loc)
        val p = builder.padding
        // Example: a target at (100, 400) sized 200×80, with padding 10 on every side, gives the
        // hole (90, 390, 310, 490).
        val hole = RectF((loc[0] - p.left).toFloat(), (loc[1] - p.top).toFloat(),
                (loc[0] + target.width + p.right).toFloat(), (loc[1] + target.height + p.bottom).toFloat())
        val view = MaskView(activity, hole)
        builder.components.forEach { c ->
            c.getView(activity.layoutInflater, this)?.let {
                // A component whose getView returns null is left out of both lists, which keeps
                // children and components index for index.
                view.components.add(c)
                view.addView(it)
            }
        }
        (activity.window.decorView as ViewGroup).addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        mask = view
        // The listener gets true here when the guide is shown, and false in dismiss when it is
        // removed.
        builder.listener?.invoke(true)
    }

    fun dismiss() {
        val view = mask ?: return
        (view.parent as? ViewGroup)?.removeView(view)
        mask = null
        builder.listener?.invoke(false)
    }

    @SuppressLint("ViewConstructor")
    private inner class MaskView(context: Context, private val hole: RectF) : ViewGroup(context) {
        /**
         * builder.alpha is the opacity of the black mask, from 0 to 255.
         */
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(builder.alpha, 0, 0, 0) }
        private val path = Path().apply { fillType = Path.FillType.EVEN_ODD }
        val components = mutableListOf<Component>()

        init {
            // A ViewGroup skips onDraw by default, so without this call the dim layer and hole
            // would not be drawn.
            setWillNotDraw(false)
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec))
            // Each child is measured with AT_MOST the mask's size, so it can take its content's
            // size but never more than the mask.
            val spec = { s: Int -> MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(s), MeasureSpec.AT_MOST) }
            for (i in 0 until childCount) getChildAt(i).measure(spec(widthMeasureSpec), spec(heightMeasureSpec))
        }

        override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                val c = components[i]
                val w = child.measuredWidth.toFloat()
                val h = child.measuredHeight.toFloat()
                val dx = SizeUtils.dp2px(c.getXOffset().toFloat()).toFloat()
                val dy = SizeUtils.dp2px(c.getYOffset().toFloat()).toFloat()
                val anchor = c.getAnchor()
                // Left and right anchors place the view beside the hole horizontally and line it
                // up vertically with the fit rule. Top and bottom anchors do the reverse.
                // ANCHOR_OVER centres the view vertically on the hole and fits it horizontally.
                val x = when (anchor) {
                    Component.ANCHOR_LEFT -> hole.left - w - dx
                    Component.ANCHOR_RIGHT -> hole.right + dx
                    else -> fit(c.getFitPosition(), hole.left, hole.right, w, dx)
                }
                val y = when (anchor) {
                    Component.ANCHOR_TOP -> hole.top - h - dy
                    Component.ANCHOR_BOTTOM -> hole.bottom + dy
                    Component.ANCHOR_OVER -> hole.centerY() - h / 2 + dy
                    else -> fit(c.getFitPosition(), hole.top, hole.bottom, h, dy)
                }
                child.layout(x.toInt(), y.toInt(), (x + w).toInt(), (y + h).toInt())
            }
        }

        /**
         * Example: a hole from 90 to 310 and a 100 px view. FIT_START gives 90 + offset, FIT_END
         * gives 310 - 100 - offset, and centring gives (90 + 310 - 100) / 2 = 150 + offset. Any
         * other value centres.
         */
        private fun fit(fit: Int, start: Float, end: Float, size: Float, offset: Float) = when (fit) {
            Component.FIT_START -> start + offset
            Component.FIT_END -> end - size - offset
            else -> (start + end - size) / 2 + offset
        }

        override fun onDraw(canvas: Canvas) {
            path.reset()
            // EVEN_ODD fill leaves the area where the full-screen rectangle and the hole overlap
            // unfilled, so the target shows through. For CIRCLE the circle's diameter is the
            // hole's longer side.
            path.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
            if (builder.graphStyle == Component.CIRCLE) {
                path.addCircle(hole.centerX(), hole.centerY(), maxOf(hole.width(), hole.height()) / 2, Path.Direction.CW)
            } else {
                path.addRoundRect(hole, builder.corner.toFloat(), builder.corner.toFloat(), Path.Direction.CW)
            }
            canvas.drawPath(path, paint)
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            // Returning true for every event keeps touches from reaching the views under the mask.
            // With autoDismiss on, lifting a finger anywhere closes the guide.
            if (builder.autoDismiss && event.action == MotionEvent.ACTION_UP) dismiss()
            return true
        }
    }
}
