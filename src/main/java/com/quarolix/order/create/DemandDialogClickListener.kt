/*
 * Once the order has an end time, opens a demand dialog seeded from the fragment's shared order
 * info, where a headcount of 0 is offered as 1. The callback writes the chosen number, drink flag
 * and anonymity back into that state, reprices or moves the flag marker, and rebuilds the summary
 * in tv4.
 */
package com.quarolix.order.create

import android.view.View
import android.widget.TextView
import com.quarolix.base.bean.user.UserDetail
import com.quarolix.base.roomdata.XDatabase
import com.quarolix.order.R
import com.quarolix.order.dialog.CreateOrderDemandDialog

class DemandDialogClickListener(
    private val fragment:CreateOrderMeetFragment,
    private val targetUser:UserDetail?
) : View.OnClickListener{
    override fun onClick(v: View?) {
        if (fragment.orderInfo.end_time > 0) {
            CreateOrderDemandDialog.newInstance(
                targetUser != null,
                fragment.isShowDrink,
                CreateOrderDemandDialog.CallbackData(
                    if (fragment.orderInfo.number == 0
                    ) 1 else fragment.orderInfo.number,
                    fragment.orderInfo.demand,
                    fragment.orderInfo.anonymous,
                    fragment.mViewModel?.themeList?.value?.vip_level ?: 0
                )
            )
                .setOnCallbackListener{ data ->
                fragment.orderInfo.number = data.number
                // The old demand is compared before it is overwritten below, so only a changed
                // drink choice calls reSetPrice.
                if (fragment.orderInfo.demand != data.drink) {
                    fragment.reSetPrice()
                } else {
                    val tv5 =
                        fragment.requireView().findViewById<TextView>(R.id.tv5)
                    fragment.moveFlag(tv5)
                }
                fragment.orderInfo.demand = data.drink
                fragment.orderInfo.anonymous = data.anonymous
                val tv4 = fragment.requireView().findViewById<TextView>(R.id.tv4)
                // For example, number 3, demand 0 and anonymous 1 use the shorter format: 3, then
                // a gender character picked by whether the stored user's sex is 2, then the
                // anonymous suffix.
                val demandStr: String = String.format(
                    if (fragment.orderInfo.demand == 1) "%d位%s生,需饮酒%s" else "%d位%s生%s",
                    data.number,
                    if (XDatabase.getAppDataBase(v!!.context)?.userDao()
                            ?.one()?.sex == 2
                    ) "男" else "女", if (data.anonymous == 1) ",匿名发布" else ""
                )
                tv4.text = demandStr
            }.show(fragment.childFragmentManager)
        }
        // Focus is cleared on every click, even when no dialog opens.
        fragment.etClearFocus()
    }
}
