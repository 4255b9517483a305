/*
 * Callback given to the hint dialog by TagLabelClickListener for the second field. When called, it
 * swaps et2label for the editable et2 and opens the keyboard, reaching the dialog through the
 * handler and then observer chain.
 */
package com.quarolix.order.dialog

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.blankj.utilcode.util.KeyboardUtils
import com.quarolix.order.R

internal class Et2ShowInputAction(private val listener: TagLabelClickListener, private val v: View) : () -> Unit {
    override fun invoke() {
        listener.handler.observer.dialog.requireView().findViewById<AppCompatEditText>(R.id.et2).isFocusable =true
        listener.handler.observer.dialog.requireView().findViewById<AppCompatEditText>(R.id.et2).isFocusableInTouchMode =true
        listener.handler.observer.dialog.requireView().findViewById<AppCompatEditText>(R.id.et2).visibility =View.VISIBLE
        v.visibility = View.INVISIBLE
        // If the label still shows the placeholder, that text becomes et2's hint rather than its
        // content, so the field opens empty instead of prefilled with the placeholder.
        if (listener.handler.observer.dialog.requireView().findViewById<TextView>(R.id.et2label).text=="可备注包间，场地编号等信息"){
            listener.handler.observer.dialog.requireView().findViewById<AppCompatEditText>(R.id.et2).hint ="可备注包间，场地编号等信息"
        }else {
            // Any other label text is the user's earlier note, so it is copied in for editing.
            listener.handler.observer.dialog.requireView().findViewById<AppCompatEditText>(R.id.et2).setText(listener.handler.observer.dialog.requireView().findViewById<TextView>(R.id.et2label).text)
        }
        KeyboardUtils.showSoftInput(listener.handler.observer.dialog.requireView().findViewById<AppCompatEditText>(R.id.et2))
    }
}
