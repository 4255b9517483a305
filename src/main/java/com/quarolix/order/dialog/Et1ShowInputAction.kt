/*
 * Runs when the hint dialog opened by Et1ClickListener calls back, and does the same swap as that
 * listener's direct branch. It makes et1 focusable and visible, hides the tapped label, copies the
 * label text into et1 and opens the keyboard.
 */
package com.quarolix.order.dialog

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.blankj.utilcode.util.KeyboardUtils
import com.quarolix.order.R

internal class Et1ShowInputAction(private val listener: Et1ClickListener, private val v: View)  : () -> Unit {
    override fun invoke() {
        listener.dialog.requireView().findViewById<AppCompatEditText>(R.id.et1).isFocusable =true
        listener.dialog.requireView().findViewById<AppCompatEditText>(R.id.et1).isFocusableInTouchMode =true
        listener.dialog.requireView().findViewById<AppCompatEditText>(R.id.et1).visibility =View.VISIBLE
        v.visibility = View.INVISIBLE
        // The label's current text is copied in, so any earlier entry is kept when editing
        // resumes.
        listener.dialog.requireView().findViewById<AppCompatEditText>(R.id.et1).setText(listener.dialog.requireView().findViewById<TextView>(R.id.et1label).text)
        KeyboardUtils.showSoftInput(listener.dialog.requireView().findViewById<AppCompatEditText>(R.id.et1))
    }
}
