package com.quarolix.order.create

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

/**
 * Reward ("猫粮") popup at the anchor's top left: a row of amounts with the current one selected;
 * the tapped amount (0 = no reward) goes to the value callback.
 */
class AllowancePopupWindow private constructor(activity: Activity, current: Float, onValue: (Float) -> Unit) :
    PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {

    init {
        contentView = LinearLayout(activity).apply {
            for (price in floatArrayOf(0f, 10f, 20f, 50f, 100f, 200f)) addView(TextView(activity).apply {
                text = if (price > 0) "${price.toInt()}猫粮" else "不打赏"
                isSelected = price == current
                setTextColor(if (isSelected) Color.RED else Color.BLACK)
                setPadding(24, 16, 24, 16)
                setOnClickListener {
                    onValue(price)
                    dismiss()
                }
            })
        }
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.WHITE))
    }

    class Builder(private val activity: Activity) {
        private var current = 0f
        private var value: (Float) -> Unit = {}

        fun setValue(current: Float, value: (Float) -> Unit) = apply {
            this.current = current
            this.value = value
        }

        /** The first argument is not used (callers pass the result of clearing focus). */
        fun showLeftTop(unused: Any?, anchor: View) {
            val location = IntArray(2)
            anchor.getLocationInWindow(location)
            AllowancePopupWindow(activity, current, value)
                .showAtLocation(anchor, Gravity.TOP or Gravity.START, location[0], location[1])
        }
    }
}
