/*
 * Lets the user pick a start and end time, as hour and minute on four NumberPickers in a bottom
 * dialog, and returns them as a PrivacySet. `newInstance` stores the two "HH:mm" strings in
 * arguments. `initEventAndData` reads them back, seeds the pickers, and each picker's change
 * listener rebuilds `startTime` or `endTime` from its pair. Confirm copies both strings into
 * `result`, invokes the callback if one is set, then dismisses; cancel only dismisses.
 */
package com.quarolix.user.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.widget.NumberPicker
import android.widget.TextView
import com.quarolix.base.bean.user.PrivacySet
import com.quarolix.base.mv.base.BaseDialog
import com.quarolix.user.R

/** NumberPicker has a formatter setter only; this lets the pickers below assign it. */
private var NumberPicker.formatter: NumberPicker.Formatter?
    get() = null
    set(value) = setFormatter(value)

class BotherTimeDialog : BaseDialog() {

    init {
        setGravity(Gravity.BOTTOM)
    }

    // Null until `setOnCallbackListener` is called; in that case confirm just closes the dialog.
    private var rsp : ((result: PrivacySet) -> Unit)? = null
    // One instance is kept, so every confirm overwrites the same object's fields and passes that
    // same object to the callback.
    private var result = PrivacySet()

    private var startTime: String = "00:00"
    private var endTime: String = "00:00"

    companion object {
        @JvmStatic
        fun newInstance(
            startTime: String?,
            endTime: String?
        ): BotherTimeDialog {
            val dialog = BotherTimeDialog()
            val bundle = Bundle()
            bundle.putString("startTime", startTime)
            bundle.putString("endTime", endTime)
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun getLayout(): Int = R.layout.user_dialog_bother_time

    // Returns the dialog itself so it can be chained directly after `newInstance`.
    fun setOnCallbackListener(dialogCallback:((PrivacySet) -> Unit)):BotherTimeDialog{
        this.rsp = dialogCallback
        return this
    }

    override fun initEventAndData() {
        // A null passed to `newInstance` is stored as a null string and falls back to "00:00"
        // here.
        startTime = arguments?.getString("startTime") ?: "00:00"
        endTime = arguments?.getString("endTime") ?: "00:00"
        initDurationPicker()
        view!!.findViewById<TextView>(R.id.btn_sure).setOnClickListener {
            result.bother_start = startTime
            result.bother_end = endTime
            rsp?.let { it(result) }
            dismiss()
        }
        view!!.findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }
    }

    private fun initDurationPicker() {
        try {
            // For example, "08:30" splits into "08" and "30", and `toInt` turns these into 8 and
            // 30 as the picker values.
            val start = startTime.split(":")
            view!!.findViewById<NumberPicker>(R.id.timePicker1).run {
                minValue = 0
                maxValue = 23
                value = start[0].toInt()
                // With wrapping off, scrolling stops at 0 and at 23 instead of cycling past
                // midnight.
                wrapSelectorWheel = false
                // Pads single digits, so 7 is shown as "07" followed by the hour suffix; the
                // minute pickers do the same with the minute suffix.
                formatter = NumberPicker.Formatter {
                    if (it < 10) "0$it" + " 时" else "$it" + " 时"
                }
            }
            view!!.findViewById<NumberPicker>(R.id.timePicker2).run {
                minValue = 0
                maxValue = 59
                value = start[1].toInt()
                wrapSelectorWheel = false
                formatter = NumberPicker.Formatter {
                    if (it < 10) "0$it" + " 分" else "$it" + " 分"
                }
            }
            val end = endTime.split(":")
            view!!.findViewById<NumberPicker>(R.id.timePicker3).run {
                minValue = 0
                maxValue = 23
                value = end[0].toInt()
                wrapSelectorWheel = false
                formatter = NumberPicker.Formatter {
                    if (it < 10) "0$it" + " 时" else "$it" + " 时"
                }
            }
            view!!.findViewById<NumberPicker>(R.id.timePicker4).run {
                minValue = 0
                maxValue = 59
                value = end[1].toInt()
                wrapSelectorWheel = false
                formatter = NumberPicker.Formatter {
                    if (it < 10) "0$it" + " 分" else "$it" + " 分"
                }
            }
            // Each listener reads the other picker of its pair, so any single change yields a full
            // time; for example, hour 9 with minute 5 gives "09:05".
            view!!.findViewById<NumberPicker>(R.id.timePicker1).setOnValueChangedListener { picker, oldVal, newVal ->
                val v2 = view!!.findViewById<NumberPicker>(R.id.timePicker2).value
                startTime = getTimeStr(newVal, v2)
            }
            view!!.findViewById<NumberPicker>(R.id.timePicker2).setOnValueChangedListener { picker, oldVal, newVal ->
                val v1 = view!!.findViewById<NumberPicker>(R.id.timePicker1).value
                startTime = getTimeStr(v1, newVal)
            }

            view!!.findViewById<NumberPicker>(R.id.timePicker3).setOnValueChangedListener { picker, oldVal, newVal ->
                val v2 = view!!.findViewById<NumberPicker>(R.id.timePicker4).value
                endTime = getTimeStr(newVal, v2)
            }
            view!!.findViewById<NumberPicker>(R.id.timePicker4).setOnValueChangedListener { picker, oldVal, newVal ->
                val v1 = view!!.findViewById<NumberPicker>(R.id.timePicker3).value
                endTime = getTimeStr(v1, newVal)
            }
        } catch (e: Exception) {
        }
    }

    // Zero-pads each part to two digits, matching the "HH:mm" form that `initDurationPicker`
    // splits on.
    private fun getTimeStr(value1: Int, value2: Int): String {
        return "${if (value1 < 10) "0$value1" else "$value1"}:${if (value2 < 10) "0$value2" else "$value2"}"
    }
}
