/*
 * Handles a tap on the second field's label, wired by PoiSelectedHandler. When no hint is needed
 * it swaps et2label for et2 at once. Otherwise it shows the hint dialog and leaves the swap to
 * Et2ShowInputAction.
 */
package com.quarolix.order.dialog

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SPUtils
import com.quarolix.order.R

internal class TagLabelClickListener(val handler: PoiSelectedHandler) : View.OnClickListener {
    override fun onClick(v: View) {
        // isShowDiyHint is the same dialog flag that Et1ClickListener sets, so a hint shown for
        // either field suppresses it for the other.
        if (SPUtils.getInstance("order").getBoolean("isNotTips",false) || handler.observer.dialog.isShowDiyHint){
            handler.observer.dialog.requireView().findViewById<AppCompatEditText>(R.id.et2).isFocusable =true
            handler.observer.dialog.requireView().findViewById<AppCompatEditText>(R.id.et2).isFocusableInTouchMode =true
            handler.observer.dialog.requireView().findViewById<AppCompatEditText>(R.id.et2).visibility =View.VISIBLE
            // INVISIBLE keeps the label's space in the layout; the focus listener on et2 later
            // makes the label visible again.
            v.visibility = View.INVISIBLE
            // The placeholder becomes a hint so the field opens empty; any other label text is the
            // user's note and is prefilled.
            if (handler.observer.dialog.requireView().findViewById<TextView>(R.id.et2label).text=="可备注包间，场地编号等信息"){
                handler.observer.dialog.requireView().findViewById<AppCompatEditText>(R.id.et2).hint ="可备注包间，场地编号等信息"
            }else {
                handler.observer.dialog.requireView().findViewById<AppCompatEditText>(R.id.et2).setText(handler.observer.dialog.requireView().findViewById<TextView>(R.id.et2label).text)
            }
            KeyboardUtils.showSoftInput(handler.observer.dialog.requireView().findViewById<AppCompatEditText>(R.id.et2))
        }else {
            CreateOrderDiyHintDialog.newInstance().setOnCallbackListener(Et2ShowInputAction(this, v)).show(handler.observer.dialog.childFragmentManager)
            // The flag is set when the dialog is shown, so dismissing the hint without its
            // callback still counts as shown.
            handler.observer.dialog.isShowDiyHint =true
        }
    }
}
