/*
 * Stores the picked start, end and duration on the order and shows them as a day string. It then
 * either reprices the order or moves the flag to the next field.
 */
package com.quarolix.order.dialog

import android.widget.TextView
import androidx.core.view.isVisible
import com.quarolix.base.utils.TimeUtil
import com.quarolix.order.R

class TimeSelectedCallback(val listener: TimeClickListener) :
    (CreateOrderTimeDialog.CallbackData) -> Unit {

    override fun invoke(res: CreateOrderTimeDialog.CallbackData) {
        listener.meetDialog.apply {
            orderInfo.start_time = res.startTime
            orderInfo.end_time = res.endTime
            orderInfo.duration = res.duration
            requireView().findViewById<TextView>(R.id.tv3).text =
                TimeUtil.getDayStr(res.startTime, res.endTime, res.duration)
            // An existing reward price is recomputed for the new time. Otherwise the flag goes to
            // tv4 while tv4 still shows its placeholder text and is visible, and to tv5 in all
            // other cases.
            if (!orderInfo.reward_price.isNullOrEmpty()) {
                reSetPrice()
            } else {
                if (requireView().findViewById<TextView>(R.id.tv4).text == "要求"
                    && requireView().findViewById<TextView>(R.id.tv4).isVisible
                ) {
                    moveFlag(requireView().findViewById(R.id.tv4))
                } else {
                    moveFlag(requireView().findViewById(R.id.tv5))
                }
            }
        }
    }
}
