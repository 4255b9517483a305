/*
 * Once a headcount is set, opens a reward dialog fed from the order's items, duration, demand, an
 * intent extra and the theme rate. The callback stores the chosen level in reward_price, shows the
 * per-person price in tv5, and hides the flag and its line.
 */
package com.quarolix.order.create

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.quarolix.order.R
import com.quarolix.order.dialog.CreateOrderRewardDialog

class RewardDialogClickListener(
    private val fragment:CreateOrderMeetFragment,
) : View.OnClickListener{
    override fun onClick(v: View?) {
        if (fragment.orderInfo.number > 0) {
            // The items array becomes its text form, and the later check looks for the character 9
            // anywhere in that text.
            val arch = fragment.orderInfo.items.contentToString()
            val duration = fragment.orderInfo.duration
            val demand = fragment.orderInfo.demand
            val priceAddIndex = fragment.mActivity?.intent?.getIntExtra("priceAddIndex",0)
            val rate : Double? = fragment.mViewModel?.themeList?.value?.rate
            CreateOrderRewardDialog.newInstance(
                0,
                arch,
                duration,
                demand,
                priceAddIndex,
                rate,
                fragment.orderInfo.number
            ).setOnCallbackListener { data ->
                fragment. orderInfo.reward_price = data.star_level
                val tv5 = fragment.requireView().findViewById<TextView>(R.id.tv5)
                // The tag keeps the raw price string beside the formatted text.
                tv5.tag = data.video_price
                // When that check holds, the price is video_price times duration over 60 in
                // integer math: 120 and 90 give 180. Otherwise video_price is shown as is.
                tv5.text =
                    (if (arch.contains("9"))
                        "每人 " + Integer.parseInt(data.video_price) * fragment.orderInfo
                            .duration / 60 + "元"
                    else
                        "每人 " + data.video_price + "元")
                val flag = fragment.requireView().findViewById<ImageView>(R.id.flag)
                flag.visibility = View.GONE
                val flag_line: View = fragment.requireView().findViewById(R.id.flag_line)
                flag_line.visibility = View.GONE
            }.show(fragment.childFragmentManager)
        }
        fragment.etClearFocus()
    }
}
