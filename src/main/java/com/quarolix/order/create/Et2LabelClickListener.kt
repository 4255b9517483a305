/*
 * Handles taps on et2label the same way Et1ClickListener handles et1. It reaches the fragment
 * through the PoiSelectedCallback's observer. When the hint dialog is needed, its callback is a
 * ShowEt2Action built from this listener and the tapped view, not an inline lambda.
 */
package com.quarolix.order.create

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SPUtils
import com.quarolix.order.R
import com.quarolix.order.dialog.CreateOrderDiyHintDialog

class Et2LabelClickListener(val poiCallback: PoiSelectedCallback) : View.OnClickListener {
    override fun onClick(v: View) {
        // This is the same fragment flag Et1ClickListener uses, so the dialog appears at most once
        // for either field.
        if (!SPUtils.getInstance("order").getBoolean("isNotTips", false) && !poiCallback.observer.fragment.isShowDiyHint) { // 是第一次才显示
            CreateOrderDiyHintDialog.newInstance()
                    .setOnCallbackListener(ShowEt2Action(this, v)).show(poiCallback.observer.fragment.childFragmentManager)
            poiCallback.observer.fragment.isShowDiyHint = true
        } else {
            poiCallback.observer.fragment.requireView().findViewById<AppCompatEditText>(R.id.et2).isFocusable = true
            poiCallback.observer.fragment.requireView().findViewById<AppCompatEditText>(R.id.et2).isFocusableInTouchMode = true
            poiCallback.observer.fragment.requireView().findViewById<AppCompatEditText>(R.id.et2).visibility = View.VISIBLE
            v.visibility = View.INVISIBLE
            // While the label still shows the placeholder text, that text becomes the field's hint
            // and the field stays empty. Any other label text is copied in as real content.
            if (poiCallback.observer.fragment.requireView().findViewById<TextView>(R.id.et2label).text == "可备注包间，场地编号等信息") {
                poiCallback.observer.fragment.requireView().findViewById<AppCompatEditText>(R.id.et2).hint = "可备注包间，场地编号等信息"
            } else {
                poiCallback.observer.fragment.requireView().findViewById<AppCompatEditText>(R.id.et2).setText(poiCallback.observer.fragment.requireView().findViewById<TextView>(R.id.et2label).text)
            }
            KeyboardUtils.showSoftInput(poiCallback.observer.fragment.requireView().findViewById<AppCompatEditText>(R.id.et2))
        }
    }
}
