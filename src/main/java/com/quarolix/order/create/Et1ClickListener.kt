/*
 * When tapped, the et1label view is turned into the editable et1 field. The field becomes
 * focusable and visible and copies the label's text, the tapped view is hidden, and the soft
 * keyboard opens. A hint dialog comes first unless the "order" preferences hold isNotTips as true
 * or the fragment has already shown it. In that case the switch happens only from the dialog's
 * callback.
 */
package com.quarolix.order.create

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SPUtils
import com.quarolix.order.R
import com.quarolix.order.dialog.CreateOrderDiyHintDialog

class Et1ClickListener(private val fragment: CreateOrderMeetFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // isShowDiyHint limits the dialog to once per fragment instance, even though this code
        // never writes the preference. Et2LabelClickListener reads and sets the same flag.
        if (!SPUtils.getInstance("order").getBoolean("isNotTips", false) && !fragment.isShowDiyHint) { // 是第一次才显示
            CreateOrderDiyHintDialog.newInstance()
                .setOnCallbackListener {
                    fragment.requireView().findViewById<AppCompatEditText>(R.id.et1).isFocusable = true
                    fragment.requireView().findViewById<AppCompatEditText>(R.id.et1).isFocusableInTouchMode = true
                    fragment.requireView().findViewById<AppCompatEditText>(R.id.et1).visibility = View.VISIBLE
                    // INVISIBLE keeps the tapped view's layout space while the edit field takes
                    // its place.
                    v.visibility = View.INVISIBLE
                    // The field starts from whatever the label currently shows.
                    fragment.requireView().findViewById<AppCompatEditText>(R.id.et1).setText(fragment.requireView().findViewById<TextView>(R.id.et1label).text)
                    KeyboardUtils.showSoftInput(fragment.requireView().findViewById<AppCompatEditText>(R.id.et1))
                }.show(fragment.childFragmentManager)
            // The flag is set right after show, not inside the callback, so the next tap goes
            // straight to the else branch even if the callback never ran.
            fragment.isShowDiyHint = true

        } else {
            // These are the same steps as the dialog callback, run at once.
            fragment.requireView().findViewById<AppCompatEditText>(R.id.et1).isFocusable = true
            fragment.requireView().findViewById<AppCompatEditText>(R.id.et1).isFocusableInTouchMode = true
            fragment.requireView().findViewById<AppCompatEditText>(R.id.et1).visibility = View.VISIBLE
            v.visibility = View.INVISIBLE
            fragment.requireView().findViewById<AppCompatEditText>(R.id.et1).setText(fragment.requireView().findViewById<TextView>(R.id.et1label).text)
            KeyboardUtils.showSoftInput(fragment.requireView().findViewById<AppCompatEditText>(R.id.et1))
        }
    }
}
