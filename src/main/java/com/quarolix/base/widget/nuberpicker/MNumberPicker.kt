/*
 * Extends the platform NumberPicker so its value field takes no focus and shows text in the skin's
 * colour. The colour is applied as each EditText child is added, so it reaches the picker's own
 * inner field.
 */
package com.quarolix.base.widget.nuberpicker

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import com.quarolix.base.R
import com.quarolix.base.skin.SkinManager

/** NumberPicker whose values are not editable by keyboard and are drawn in the skin's text colour. */
class MNumberPicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        NumberPicker(context, attrs, defStyleAttr) {

    init {
        // Blocking descendant focus keeps the inner EditText from taking focus, so no keyboard
        // opens to type a value.
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
    }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        super.addView(child, index, params)
        if (child is EditText) child.setTextColor(SkinManager.getInstance().getColor(R.color.text_black))
    }
}
