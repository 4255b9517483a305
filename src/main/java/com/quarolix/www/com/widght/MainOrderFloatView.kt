/*
 * A Chronometer that can be dragged inside a RelativeLayout and tapped. After it is attached, it
 * places itself at 75% of the screen width and the app screen height. Drags move its margins
 * within the screen bounds, and an optional companion view stored by addView gets the same
 * margins. Taps go to the stored click listener, or open the order list screen when no listener is
 * set. All touches are routed through a GestureDetector set up by every constructor.
 */
package com.quarolix.www.com.widght

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Chronometer
import android.widget.RelativeLayout

import com.blankj.utilcode.util.ScreenUtils
import com.quarolix.base.utils.JumpUtil

class MainOrderFloatView : Chronometer {

    private var clickListener:OnClickListener? = null
    constructor(context:Context):super(context){
        initGestureListener()
    }
    constructor(context: Context,attrs:AttributeSet?,defStyle:Int):super(context,attrs,defStyle){
        initGestureListener()
    }
    constructor(context: Context,attrs: AttributeSet?):super(context,attrs){
        initGestureListener()
    }

    /**
     * The listener is stored instead of being passed to View. It is called from onSingleTapUp of
     * the gesture detector.
     */
    override fun setOnClickListener(clickListener: OnClickListener?) {
        this.clickListener = clickListener
    }

    /**
     * Has effect only when the parent gives RelativeLayout params. Reassigning layoutParams makes
     * the new margins take effect.
     */
    fun setSite(leftMargin: Int,topMargin:Int) {
        val params = layoutParams
        if (params is RelativeLayout.LayoutParams) {
            params.leftMargin = leftMargin
            params.topMargin = topMargin
            layoutParams = params
        }
    }


    var addView:View? = null
    /**
     * The view is stored even if its params are not RelativeLayout params. In that case its
     * margins are not set here and drags do not move it.
     */
    fun addView(view: View, leftMargin: Int,topMargin:Int) {
        addView = view
        addView?.layoutParams?.let {
            if (it is RelativeLayout.LayoutParams) {
                it.leftMargin = leftMargin
                it.topMargin = topMargin
                addView?.layoutParams = it
            }
        }
    }

    private fun initGestureListener() {
        // Both sizes are read once per constructor call. They serve as the clamping bounds for
        // every later drag.
        val screenWidth = ScreenUtils.getScreenWidth()
        val screenHeight = ScreenUtils.getAppScreenHeight()
        // Posted so the params assigned by the parent exist. For example, a 1080x2000 screen gives
        // margins 810 and 1500.
        post {
            val params = layoutParams
            if (params is RelativeLayout.LayoutParams) {
                params.leftMargin = 75*screenWidth/100
                params.topMargin = 75*screenHeight/100

                layoutParams = params
            }
        }
        val gestureDetector = GestureDetector(context,object :GestureDetector.SimpleOnGestureListener(){
            override fun onSingleTapUp(e: MotionEvent?): Boolean {
               if (clickListener != null) {
                   clickListener?.onClick(this@MainOrderFloatView)
               } else {
                   JumpUtil.jumpOrderMainListActivity(2)
               }
                return true
            }

            override fun onScroll(
                e1: MotionEvent?,
                e2: MotionEvent?,
                distanceX: Float,
                distanceY: Float
            ): Boolean {
                if (e1 == null) {
                    return true
                }
                if (e2 == null) {
                    return true
                }
                val params = layoutParams
                if (params is RelativeLayout.LayoutParams) {
                    // The new margin is the current margin plus the offset between the down event
                    // e1 and the current event e2, truncated to Int.
                    var leftMargin = (params.leftMargin + (e2.x - e1.x)).toInt()
                    var topMargin = (params.topMargin + (e2.y - e1.y)).toInt()
                    if (leftMargin < 0) {
                        leftMargin = 0
                    }

                    if (topMargin < 0) {
                        topMargin = 0
                    }

                    // The right and bottom clamps run after the left and top ones. For example,
                    // screenWidth 1080, width 200 and leftMargin 950 give 880. A view larger than
                    // the screen ends up with a negative margin.
                    if ((leftMargin + width) > screenWidth) {
                        leftMargin = screenWidth - width
                    }

                    if ((topMargin + height) > screenHeight) {
                        topMargin = screenHeight - height
                    }

                    params.leftMargin = leftMargin
                    params.topMargin = topMargin

                    // The companion view takes the same clamped margins. Its own size is not
                    // checked.
                    addView?.layoutParams?.let {
                        if (it is RelativeLayout.LayoutParams) {
                            it.leftMargin = leftMargin
                            it.topMargin = topMargin
                            addView?.layoutParams = it
                        }
                    }

                    layoutParams = params
                }
                return true
            }

            // Returning true from onDown keeps the detector tracking the gesture, so onScroll and
            // onSingleTapUp can fire.
            override fun onDown(e: MotionEvent?): Boolean {
                return true
            }
        })

        // Every touch goes to the detector, and its result decides whether the event is consumed.
        setOnTouchListener { v, event -> gestureDetector.onTouchEvent(event) }
    }
}
