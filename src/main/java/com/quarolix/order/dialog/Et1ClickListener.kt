/*
 * Handles a tap on the first field's label: it either swaps the label for the editable et1 at
 * once, or first shows the hint dialog and leaves the swap to Et1ShowInputAction when that dialog
 * calls back.
 */
package com.quarolix.order.dialog

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SPUtils
import com.quarolix.order.R

internal class Et1ClickListener(val dialog: CreateOrderMeetDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        // The hint is skipped when the "order" preferences hold isNotTips as true, or when this
        // dialog has already shown it.
        if (SPUtils.getInstance("order").getBoolean("isNotTips",false) || dialog.isShowDiyHint){
            dialog.requireView().findViewById<AppCompatEditText>(R.id.et1).isFocusable =true
            dialog.requireView().findViewById<AppCompatEditText>(R.id.et1).isFocusableInTouchMode =true
            dialog.requireView().findViewById<AppCompatEditText>(R.id.et1).visibility =View.VISIBLE
            // INVISIBLE rather than GONE, so the label keeps its space in the layout while et1 is
            // shown.
            v.visibility = View.INVISIBLE
            dialog.requireView().findViewById<AppCompatEditText>(R.id.et1).setText(dialog.requireView().findViewById<TextView>(R.id.et1label).text)
            KeyboardUtils.showSoftInput(dialog.requireView().findViewById<AppCompatEditText>(R.id.et1))
        }else {
            CreateOrderDiyHintDialog.newInstance().setOnCallbackListener(Et1ShowInputAction(this, v)).show(dialog.childFragmentManager)
            // The flag is set as soon as the hint dialog is shown, not when it is answered.
            dialog.isShowDiyHint =true
        }
    }
}
