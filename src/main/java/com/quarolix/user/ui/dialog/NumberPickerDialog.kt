/*
 * A bottom dialog that lets the user pick an integer, either from a numeric range or as an index
 * into an array of labels, and passes the choice to a callback on confirm. One factory stores a
 * range and the other stores a label array in the arguments. initEventAndData reads them back,
 * configures the picker and keeps the current selection in a field as the wheel turns. The sure
 * button passes that field to the callback registered with setOnCallbackListener and closes;
 * cancel only closes.
 */
package com.quarolix.user.ui.dialog

import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.quarolix.base.mv.base.BaseDialog
import com.quarolix.base.widget.nuberpicker.MNumberPicker
import com.quarolix.user.R
import kotlin.jvm.JvmStatic

class NumberPickerDialog : BaseDialog() {
    init {
        setGravity(Gravity.BOTTOM)
    }

    override fun getLayout(): Int = R.layout.user_dialog_num_picker

    companion object {
        @JvmStatic
        fun newInstance(title: String, value: Int, maxValue: Int, minValue: Int? = value):NumberPickerDialog {
            val fragment = NumberPickerDialog()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putInt("value", value)
            bundle.putInt("maxValue", maxValue)
            bundle.putInt("minValue", minValue ?: value)
            fragment.arguments = bundle
            return fragment
        }
        @JvmStatic
        fun newInstance(title: String, value: Int, items: Array<String>): NumberPickerDialog {
            val fragment = NumberPickerDialog()
            val bundle = Bundle()
            bundle.putString("title", title)
            // A negative index is stored as 0, so the first label is preselected.
            if (value < 0) {
                bundle.putInt("value", 0)
            }else{
                bundle.putInt("value", value)
            }
            bundle.putStringArray("items", items)
            fragment.arguments = bundle
            return fragment
        }

    }

    /**
     * Set through setOnCallbackListener; if it is never set, confirming just closes the dialog.
     */
    private var rsp: ((value: Int) -> Unit)? = null
    private var value = 0

    fun setOnCallbackListener(dialogCallback: (value: Int) -> Unit): NumberPickerDialog {
        rsp = dialogCallback
        return this
    }

    override fun initEventAndData() {
        val bundle = arguments
        (requireView().findViewById<TextView>(R.id.title)).text = bundle?.getString("title")
        // getInt yields 0 for a missing key, so the starting value is 0 when the arguments carry
        // none.
        value = bundle?.getInt("value") ?: value
        val items: Array<String>? = bundle?.getStringArray("items")
        // An empty label array falls into the range branch, where neither bound was stored, so
        // both bounds read as 0.
        if (items == null || items.isEmpty()) {
            (requireView().findViewById<MNumberPicker>(R.id.numberPicker)).setMaxValue(bundle?.getInt("maxValue") ?: value)
            (requireView().findViewById<MNumberPicker>(R.id.numberPicker)).setMinValue(bundle?.getInt("minValue") ?: value)
        } else {
            (requireView().findViewById<MNumberPicker>(R.id.numberPicker)).displayedValues = items
            (requireView().findViewById<MNumberPicker>(R.id.numberPicker)).setMinValue(0)
            (requireView().findViewById<MNumberPicker>(R.id.numberPicker)).setMaxValue(items.size - 1)
        }
        (requireView().findViewById<MNumberPicker>(R.id.numberPicker)).wrapSelectorWheel = false
        (requireView().findViewById<MNumberPicker>(R.id.numberPicker)).value = value
        // Reading the value back keeps the field equal to what the picker displays, in case the
        // picker adjusted a value outside its bounds.
        value = (requireView().findViewById<MNumberPicker>(R.id.numberPicker)).value

        (requireView().findViewById<MNumberPicker>(R.id.numberPicker)).setOnValueChangedListener { picker, oldVal, newVal -> value = newVal
            picker.performClick()
        }
        // The selectionDividerHeight setter exists only from API 29, so older devices keep the
        // default divider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            (requireView().findViewById<MNumberPicker>(R.id.numberPicker)).selectionDividerHeight = 1
        }

        (requireView().findViewById<TextView>(R.id.btn_sure)).setOnClickListener {
            // Sends the last wheel position, or the initial value if the wheel was never moved.
            rsp?.invoke(value)
            dismiss()
        }

        (requireView().findViewById<TextView>(R.id.btn_cancel)).setOnClickListener {
            dismiss()
        }

    }
}
