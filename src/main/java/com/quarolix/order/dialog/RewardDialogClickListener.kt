/*
 * Opens a reward picker for a meet order with a positive number, then writes the picked price into
 * the order and the parent dialog's price row; the parent's input focus is cleared either way.
 */
package com.quarolix.order.dialog

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.quarolix.order.R
import java.util.Arrays

internal class RewardDialogClickListener(private val dialog: CreateOrderMeetDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        val num = dialog.orderInfo.number
        if (num > 0) {
            CreateOrderRewardDialog.newInstance(
                0,
                Arrays.toString(dialog.orderInfo.items),
                dialog.orderInfo.duration,
                dialog.orderInfo.demand,
                0,
                dialog.mViewModel?.themeList?.value?.rate,
                num
            ).setOnCallbackListener {
                dialog.orderInfo.reward_price = it.star_level
                // The tag keeps the unformatted price, while the text set below shows the
                // formatted one.
                dialog.view.findViewById<TextView>(R.id.tv5).tag = it.video_price
                // When the joined items text contains 9, the price is scaled by duration using
                // integer math, so a price of 30 and a duration of 90 give 30*90/60 = 45;
                // otherwise the raw price is shown.
                dialog.view.findViewById<TextView>(R.id.tv5).text = if (Arrays.toString(dialog.orderInfo.items).contains("9")) {
                    "每人 ${it.video_price.toInt() * dialog.orderInfo.duration / 60}元"
                } else {
                    "每人 ${it.video_price}元"
                }
                dialog.view.findViewById<ImageView>(R.id.flag).visibility = View.GONE
                dialog.view.findViewById<View>(R.id.flag_line).visibility = View.GONE
            }.show(dialog.childFragmentManager)
        }
        dialog.etClearFocus()
    }
}
