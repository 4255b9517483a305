package com.quarolix.order.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.quarolix.base.bean.order.ThemeItem
import com.quarolix.base.mv.base.BaseDialog
import com.quarolix.base.utils.TimeUtil
import com.quarolix.base.widget.nuberpicker.MNumberPicker
import com.quarolix.order.R

/**
 * Bottom dialog picking the start time (half-hour steps over the next three days) and the length
 * (hours from the first theme's pro_time, e.g. "1.5,2,3"); duration is reported in minutes.
 */
class CreateOrderTimeDialog : BaseDialog() {
    private var rsp: ((CallbackData) -> Unit)? = null

    init {
        setGravity(Gravity.BOTTOM)
    }

    override fun getLayout(): Int = R.layout.order_dialog_create_order_time

    fun setOnCallbackListener(callback: (CallbackData) -> Unit): CreateOrderTimeDialog {
        rsp = callback
        return this
    }

    override fun initEventAndData() {
        val starts = halfHourStarts()
        val hours = arguments?.getString("pro_time")?.split(",")?.mapNotNull { it.trim().toFloatOrNull() }
            ?.takeIf { it.isNotEmpty() } ?: listOf(1f, 2f, 3f, 4f)
        val startPicker = mView.findViewById<MNumberPicker>(R.id.startPicker)
            .show(Array(starts.size) { TimeUtil.getDayStr(starts[it]) })
        val durationPicker = mView.findViewById<MNumberPicker>(R.id.durationPicker)
            .show(Array(hours.size) { "${if (hours[it] % 1 == 0f) hours[it].toInt() else hours[it]} 小时" })
        mView.findViewById<View>(R.id.btn_sure).setOnClickListener {
            val start = starts[startPicker.value]
            val minutes = (hours[durationPicker.value] * 60).toInt()
            rsp?.invoke(CallbackData(start, start + minutes * 60 * 1000L, minutes))
            dismiss()
        }
        mView.findViewById<View>(R.id.btn_cancel).setOnClickListener { dismiss() }
    }

    data class CallbackData(val startTime: Long, val endTime: Long, val duration: Int)

    companion object {
        @JvmStatic
        fun newInstance(items: Array<ThemeItem?>) = CreateOrderTimeDialog().apply {
            arguments = Bundle().apply { putString("pro_time", items.firstOrNull()?.pro_time) }
        }
    }
}

/** Start times in half-hour steps over the next three days; the first is at least half an hour away. */
internal fun halfHourStarts(): LongArray {
    val step = 30 * 60 * 1000L
    val first = (System.currentTimeMillis() / step + 2) * step
    return LongArray(3 * 48) { first + it * step }
}

/** Shows values on the wheel, without wrapping. */
internal fun MNumberPicker.show(values: Array<String>) = apply {
    displayedValues = values
    minValue = 0
    maxValue = values.size - 1
    wrapSelectorWheel = false
}
