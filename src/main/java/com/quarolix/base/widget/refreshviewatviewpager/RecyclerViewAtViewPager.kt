/*
 * Provides a RecyclerView meant to sit inside a pager or another scrolling parent. It asks the
 * parent to stop intercepting touches while this list can still scroll along the main drag
 * direction. dispatchTouchEvent and onInterceptTouchEvent both record the down point in the shared
 * startX and startY fields and compare later moves against it. Dispatch reacts to any movement,
 * while onIntercept also requires the move to exceed half the system touch slop. Up and cancel
 * give interception back to the parent, and both methods leave the result to RecyclerView.
 */
package com.quarolix.base.widget.refreshviewatviewpager

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration

import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

class RecyclerViewAtViewPager(context: Context, attrs: AttributeSet) : RecyclerView(context, attrs) {
    private var startX = 0f
    private var startY = 0f
    /**
     * Holds half of the scaled touch slop and is assigned in init.
     */
    private val mTouchSlop: Int
    /**
     * Holds the latest move's verdict, which is only written and read inside
     * onInterceptTouchEvent.
     */
    private var mIsRecyclerViewDrag = false
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = ev!!.x
                startY = ev.y
                // Claiming the gesture on down stops the parent from taking it before the first
                // move is judged.
                parent.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                val endX = ev!!.x
                val endY = ev.y
                val disX = abs(endX - startX)
                val disY = abs(endY - startY)
                // Example: a move from (100,100) to (60,110) gives disX 40 > disY 10, so the drag
                // is horizontal, and canScrollHorizontally(40) asks whether the list can still
                // scroll right; if not, the parent may intercept.
                if (disX > disY) {
                    parent.requestDisallowInterceptTouchEvent(canScrollHorizontally((startX - endX).toInt()))
                } else {
                    parent.requestDisallowInterceptTouchEvent(canScrollVertically((startY - endY).toInt()))
                }
            }
            MotionEvent.ACTION_UP -> {
                // After a release or cancel the parent may intercept again, so the next gesture
                // starts neutral.
                parent.requestDisallowInterceptTouchEvent(false)
            }
            MotionEvent.ACTION_CANCEL -> {
                parent.requestDisallowInterceptTouchEvent(false)
            }
            else -> {
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = event.x
                startY = event.y
                //通知父控件不要拦截触摸事件
                parent.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                val endX = event.x
                val endY = event.y
                val distanceX = abs(endX - startX)
                val distanceY = abs(endY - startY)
                // For example, a slop of 8 gives mTouchSlop 4, so a 3 px move returns false and
                // lets the parent take over.
                mIsRecyclerViewDrag = if (distanceX > distanceY) {
                    //drag direction = horizontal
                    if (distanceX > mTouchSlop && distanceX > distanceY && canScrollHorizontally((startX - endX).toInt())) { //left and right drag
                        true
                    } else {
                        false
                    }
                } else {
                    //drag direction = vertical
                    if (distanceY > mTouchSlop && distanceY > distanceX && canScrollVertically((startY - endY).toInt())) { //up and down drags
                        true
                    } else {
                        false
                    }
                }
                parent.requestDisallowInterceptTouchEvent(mIsRecyclerViewDrag)
            }
            MotionEvent.ACTION_UP -> {
                parent.requestDisallowInterceptTouchEvent(false)
            }
            MotionEvent.ACTION_CANCEL -> {
                parent.requestDisallowInterceptTouchEvent(false)
            }
            else -> {
            }
        }
        return super.onInterceptTouchEvent(event)
    }

    init {
        // Integer division rounds down, so a slop of 15 becomes 7.
        mTouchSlop = ViewConfiguration.get(context).scaledTouchSlop / 2
    }
}
