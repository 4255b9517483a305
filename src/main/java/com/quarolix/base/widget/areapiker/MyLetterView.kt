/*
 * Draws the 26 letters A to Z in equal slots down its height and turns touches into letters. The
 * touched slot's letter is shown in the TextView from setTextView and passed to the
 * OnSlidingListener. current remembers the last reported slot, so a finger moving within one slot
 * reports once. Lifting or cancelling the touch hides the hint.
 */
package com.quarolix.base.widget.areapiker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.SizeUtils

/** Vertical A–Z index bar: touching a letter reports it and shows it in the hint TextView. */
class MyLetterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        View(context, attrs, defStyleAttr) {

    interface OnSlidingListener {
        fun sliding(s: String)
    }

    private val letters = ('A'..'Z').map { it.toString() }
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GRAY
        textSize = SizeUtils.sp2px(12f).toFloat()
        textAlign = Paint.Align.CENTER
    }
    private var textView: TextView? = null
    private var listener: OnSlidingListener? = null
    private var current = -1

    fun setTextView(textView: TextView) {
        this.textView = textView
    }

    fun setOnSlidingListener(listener: OnSlidingListener) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        val h = height / letters.size.toFloat()
        // Each letter is centred horizontally, with its baseline a third of the text size below
        // the slot's middle. For example, a 520 px view has 20 px slots, so the slot for C is
        // centred at 50 px.
        letters.forEachIndexed { i, s -> canvas.drawText(s, width / 2f, h * i + h / 2 + paint.textSize / 3, paint) }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                current = -1
                // Resetting current lets the next touch report its letter even when it lands on
                // the same letter as before.
                textView?.visibility = GONE
            }
            else -> {
                // The slot index is the touch's fraction of the height times 26, clamped so
                // touches above or below the view give A or Z. For example, y = 510 of 520 px
                // gives 25.5, which truncates to 25, or Z.
                val i = (event.y / height * letters.size).toInt().coerceIn(0, letters.size - 1)
                if (i != current) {
                    current = i
                    textView?.text = letters[i]
                    textView?.visibility = VISIBLE
                    listener?.sliding(letters[i])
                }
            }
        }
        // Returning true for every event, ACTION_DOWN included, makes this view receive the rest
        // of the gesture.
        return true
    }
}
