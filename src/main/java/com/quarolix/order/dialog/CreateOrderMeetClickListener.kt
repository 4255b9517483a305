/*
 * Handles a tap on a view inside CreateOrderMeetDialog by hiding that view and revealing the edit
 * field et2 in its place, then opening the soft keyboard on it. If the "order" preferences have
 * isNotTips set, or the dialog has already shown the hint, the field is revealed at once.
 * Otherwise CreateOrderDiyHintDialog is shown first and the same reveal steps run only from its
 * callback. The dialog's isShowDiyHint flag is shared with SetFirstThemeRunnable, so the hint
 * appears at most once across both paths while the flag stays set.
 */
package com.quarolix.order.dialog

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SPUtils
import com.quarolix.order.R

class CreateOrderMeetClickListener(val dialog: CreateOrderMeetDialog) :
    View.OnClickListener {
    override fun onClick(view: View) {
        // Either condition skips the hint dialog; isShowDiyHint becomes true after the first hint
        // is shown, so later taps come here.
        if (SPUtils.getInstance("order").getBoolean("isNotTips", false)
            || dialog.isShowDiyHint
        ) {
            // Focus is enabled before the keyboard call at the end, since showSoftInput needs a
            // view that can take focus.
            dialog.requireView().findViewById<AppCompatEditText>(R.id.et2).isFocusable = true
            dialog.requireView().findViewById<AppCompatEditText>(R.id.et2).isFocusableInTouchMode =
                true
            dialog.requireView().findViewById<AppCompatEditText>(R.id.et2).visibility = View.VISIBLE
            // INVISIBLE keeps the tapped view's layout space while et2 is shown.
            view.visibility = View.INVISIBLE
            // If the label still holds this fixed string, it becomes the field's hint and the
            // field stays empty; any other label text is copied in as editable content.
            if (dialog.requireView().findViewById<TextView>(R.id.et2label).text == "可备注包间，场地编号等信息") {
                dialog.requireView().findViewById<AppCompatEditText>(R.id.et2).hint =
                    "可备注包间，场地编号等信息"
            } else {
                dialog.requireView().findViewById<AppCompatEditText>(R.id.et2).setText(
                    dialog.requireView().findViewById<TextView>(R.id.et2label).text
                )
            }
            KeyboardUtils.showSoftInput(dialog.requireView().findViewById<AppCompatEditText>(R.id.et2))
        } else {
            // Nothing changes in et2 until the hint dialog calls back.
            CreateOrderDiyHintDialog.newInstance()
                .setOnCallbackListener {
                    dialog.requireView().findViewById<AppCompatEditText>(R.id.et2).isFocusable =
                        true
                    dialog.requireView().findViewById<AppCompatEditText>(R.id.et2).isFocusableInTouchMode =
                        true
                    dialog.requireView().findViewById<AppCompatEditText>(R.id.et2).visibility =
                        View.VISIBLE
                    view.visibility = View.INVISIBLE
                    if (dialog.requireView().findViewById<TextView>(R.id.et2label).text == "可备注包间，场地编号等信息") {
                        dialog.requireView().findViewById<AppCompatEditText>(R.id.et2).hint =
                            "可备注包间，场地编号等信息"
                    } else {
                        dialog.requireView().findViewById<AppCompatEditText>(R.id.et2).setText(
                            dialog.requireView().findViewById<TextView>(R.id.et2label).text
                        )
                    }
                    KeyboardUtils.showSoftInput(dialog.requireView().findViewById<AppCompatEditText>(R.id.et2))
                }.show(dialog.childFragmentManager)
            // The flag is set as soon as the hint is shown, whether or not its callback ever runs.
            dialog.isShowDiyHint = true
        }

    }
}
