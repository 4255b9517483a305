/*
 * Fills the start wheel with the half-hour slots from halfHourStarts, labelling each slot with its
 * start and its end at the given duration. On confirm, the slot under the wheel goes to the
 * listener set by setOnCallbackListener, and the dialog is dismissed. newInstance puts the
 * duration in the arguments that initEventAndData reads.
 */
package com.quarolix.order.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.quarolix.base.mv.base.BaseDialog
import com.quarolix.base.utils.TimeUtil
import com.quarolix.base.widget.nuberpicker.MNumberPicker
import com.quarolix.order.R

/**
 * Bottom dialog picking a new start time (half-hour steps over the next three days) for an order
 * of the given duration (minutes); reports the new start in milliseconds.
 */
class ChangeOrderTimeDialog : BaseDialog() {
    private var rsp: ((Long) -> Unit)? = null

    init {
        setGravity(Gravity.BOTTOM)
    }

    override fun getLayout(): Int = R.layout.order_dialog_change_order_time

    fun setOnCallbackListener(callback: (Long) -> Unit): ChangeOrderTimeDialog {
        rsp = callback
        return this
    }

    override fun initEventAndData() {
        // Without arguments the duration is 0, so each label's end equals its start.
        val duration = arguments?.getInt("duration") ?: 0
        val starts = halfHourStarts()
        val picker = mView.findViewById<MNumberPicker>(R.id.startPicker).show(Array(starts.size) {
            // The duration is in minutes, so 90 gives an end 5,400,000 ms after the start.
            TimeUtil.getDayStr(starts[it], starts[it] + duration * 60 * 1000L, duration)
        })
        mView.findViewById<View>(R.id.btn_sure).setOnClickListener {
            // The value indexes starts directly, because show sets the wheel range to 0 through
            // starts.size - 1.
            rsp?.invoke(starts[picker.value])
            dismiss()
        }
        mView.findViewById<View>(R.id.btn_cancel).setOnClickListener { dismiss() }
    }

    companion object {
        @JvmStatic
        fun newInstance(duration: Int) = ChangeOrderTimeDialog().apply {
            arguments = Bundle().apply { putInt("duration", duration) }
        }
    }
}
