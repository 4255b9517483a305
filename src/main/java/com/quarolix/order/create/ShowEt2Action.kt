/*
 * Reveals the et2 input when run by making it focusable and visible, hiding the view passed in,
 * filling it from the et2label text and opening the keyboard on it. The fragment view is reached
 * through owner.parent.parent.parent.
 */
package com.quarolix.order.create

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.blankj.utilcode.util.KeyboardUtils
import com.quarolix.order.R

internal class ShowEt2Action(private val owner:EtShowOwner,private val v: View):()->Unit  {
    override fun invoke() {
        owner.parent.parent.parent.requireView().findViewById<AppCompatEditText>(R.id.et2).isFocusable = true
        owner.parent.parent.parent.requireView().findViewById<AppCompatEditText>(R.id.et2).isFocusableInTouchMode = true
        owner.parent.parent.parent.requireView().findViewById<AppCompatEditText>(R.id.et2).visibility = View.VISIBLE
        v.visibility = View.INVISIBLE
        // If the label still shows the default prompt, the prompt becomes only the hint so the
        // field starts empty; any other label text is copied in as editable content.
        if (owner.parent.parent.parent.requireView().findViewById<TextView>(R.id.et2label).text=="可备注包间，场地编号等信息") {
            owner.parent.parent.parent.requireView().findViewById<AppCompatEditText>(R.id.et2).hint = "可备注包间，场地编号等信息"
        }else{
            owner.parent.parent.parent.requireView().findViewById<AppCompatEditText>(R.id.et2).setText(owner.parent.parent.parent.requireView().findViewById<TextView>(R.id.et2label).text)
        }
        KeyboardUtils.showSoftInput(owner.parent.parent.parent.requireView().findViewById<AppCompatEditText>(R.id.et2))
    }
}
