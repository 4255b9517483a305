package com.quarolix.order.create

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

/** Popup row of people counts 1..10 under the anchor; the tapped count goes to the value callback. */
class CountSelectPopupWindow private constructor(activity: Activity, onValue: (Int) -> Unit) :
    PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {

    init {
        contentView = LinearLayout(activity).apply {
            for (n in 1..10) addView(TextView(activity).apply {
                text = "$n"
                setPadding(24, 16, 24, 16)
                setOnClickListener {
                    onValue(n)
                    dismiss()
                }
            })
        }
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.WHITE))
    }

    class Builder(private val activity: Activity) {
        private var value: (Int) -> Unit = {}

        fun setValue(value: (Int) -> Unit) = apply { this.value = value }

        /** The first argument is not used (callers pass the result of clearing focus). */
        fun showLeftBottom(unused: Any?, anchor: View) =
            CountSelectPopupWindow(activity, value).showAsDropDown(anchor)
    }
}
