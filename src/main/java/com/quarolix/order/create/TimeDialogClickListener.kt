/*
 * Once the order has a poiid, opens a time picker for the chosen items. The callback stores start,
 * end and duration in the order info and shows them in tv3. It then either reprices or moves the
 * flag marker to the next row still to fill.
 */
package com.quarolix.order.create

import android.view.View
import android.widget.TextView
import com.quarolix.base.utils.TimeUtil
import com.quarolix.order.R
import com.quarolix.order.dialog.CreateOrderTimeDialog

class TimeDialogClickListener (
    private val fragment:CreateOrderMeetFragment
) :View.OnClickListener{

    override fun onClick(v: View) {
        if (fragment.orderInfo.poiid != null) {
            CreateOrderTimeDialog.newInstance(fragment.orderInfo.items)
                .setOnCallbackListener {
                    data ->
                        fragment.orderInfo.start_time = data.startTime
                        fragment.orderInfo.end_time = data.endTime
                        fragment.orderInfo.duration = data.duration
                        val tv3 =
                            fragment.requireView().findViewById<TextView>(R.id.tv3)
                        tv3.text = TimeUtil.getDayStr(data.startTime, data.endTime, data.duration)
                        // The reward price shown in tv5 uses duration, so an already chosen reward
                        // calls reSetPrice after a time change.
                        if (!fragment.orderInfo.reward_price.isNullOrEmpty()) {
                            fragment.reSetPrice()
                        } else {
                            val tv4 =
                                fragment.requireView().findViewById<TextView>(R.id.tv4)
                            // While tv4 still shows its placeholder and is visible, the flag goes
                            // to tv4 and the callback stops. Otherwise it goes to tv5.
                            if (tv4.text == "要求") {
                                if (tv4.visibility == View.VISIBLE) {
                                    fragment.moveFlag(tv4)
                                    return@setOnCallbackListener
                                }
                            }
                            val tv5 =
                                fragment.requireView().findViewById<TextView>(R.id.tv5)
                            fragment.moveFlag(tv5)
                        }
                }
                .show(fragment.childFragmentManager)
        }
        // Focus is cleared even when no place is set and no dialog opens.
        fragment.etClearFocus()
    }

}
