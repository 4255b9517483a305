/*
 * Bottom-anchored dialog for choosing an extension length in hours and showing when the order
 * would then end. newInstance stores the bundle, and initEventAndData reads "end_time", builds the
 * picker and then writes the hint. Each picker change updates result and redraws the hint. Confirm
 * passes result to the listener registered through setOnCallbackListener; without one the choice
 * is dropped.
 */
package com.quarolix.order.dialog

import android.os.Bundle
import android.view.Gravity
import android.widget.NumberPicker
import android.widget.TextView
import com.quarolix.base.mv.base.BaseDialog
import com.quarolix.base.utils.TimeUtil
import com.quarolix.base.widget.nuberpicker.MNumberPicker
import com.quarolix.order.R

/**
 * 续订时间弹窗
 */
class ContinueOrderTimeDialog : BaseDialog() {
    private var rsp: ((Float) -> Unit)? = null
    private lateinit var duration: Array<String>
    /**
     * Replaced by the first picker entry in initDurationPicker, so 1.5 applies only before the
     * view is set up.
     */
    private var result = 1.5f
    private var startTime = 0L

    init {
        setGravity(Gravity.BOTTOM)
    }

    override fun getLayout(): Int {
        return R.layout.order_dialog_continue_order_time
    }

    fun setOnCallbackListener(dialogCallback: (Float) -> Unit): ContinueOrderTimeDialog {
        this.rsp = dialogCallback
        return this
    }

    override fun initEventAndData() {
        startTime = arguments?.getLong("end_time") ?: 0L
        initDurationPicker()
        setHint()
        view!!.findViewById<TextView>(R.id.btn_sure).setOnClickListener {
            rsp?.invoke(result)
            dismiss()
        }
        view!!.findViewById<TextView>(R.id.btn_cancel).setOnClickListener { dismiss() }
    }

    private fun initDurationPicker() {
        // Without "pro_time" the choices fall back to 3, 4 and 5 hours.
        duration = arguments?.getString("pro_time")?.split(",")?.toTypedArray()
            ?: arrayOf("3", "4", "5")
        view!!.findViewById<MNumberPicker>(R.id.durationPicker).apply {
            displayedValues = duration
            minValue = 0
            maxValue = duration.size - 1
            value = 0
            wrapSelectorWheel = false
            setFormatter(NumberPicker.Formatter { value: Int ->
                "${value}  小时"
            })
        }
        // The picker starts at index 0, so result is seeded from the first entry; a non-numeric
        // entry throws NumberFormatException.
        result = duration[0].toFloat()
        // newVal is an index into duration, not the hour value itself.
        view!!.findViewById<MNumberPicker>(R.id.durationPicker).setOnValueChangedListener { picker, oldVal, newVal ->
            result = duration[newVal].toFloat()
            picker.performClick()
            setHint()
        }
    }

    private fun setHint() {
        // Converts hours to milliseconds before adding, for example 1.5 hours adds 5,400,000 ms to
        // startTime.
        view!!.findViewById<TextView>(R.id.tvHint).text = String.format(
            "%s %s",
            TimeUtil.getDayStr(startTime + (result * 60 * 60 * 1000).toLong()),
            "结束"
        )
    }

    companion object {
        @JvmStatic
        fun newInstance(bundle: Bundle?): ContinueOrderTimeDialog {
            val dialog = ContinueOrderTimeDialog()
            dialog.arguments = bundle
            return dialog
        }
    }
}
