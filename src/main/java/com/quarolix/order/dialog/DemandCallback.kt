/*
 * Applies the choices returned by the demand dialog to the meet dialog's order and rewrites the
 * summary label. It reaches the dialog through the click listener that opened the demand dialog.
 */
package com.quarolix.order.dialog

import android.view.View
import android.widget.TextView
import com.quarolix.base.roomdata.XDatabase
import com.quarolix.order.R

class DemandCallback(val listener: DemandClickListener, val anchor: View) :
    (CreateOrderDemandDialog.CallbackData) -> Unit {

    override fun invoke(data: CreateOrderDemandDialog.CallbackData) {
        listener.meetDialog.apply {
            orderInfo.number = data.number
            // This comparison runs before demand is overwritten below. A changed drink choice,
            // e.g. 0 to 1, reprices the order, while an unchanged one only moves the flag to tv5.
            if (orderInfo.demand != data.drink) {
                reSetPrice()
            } else {
                moveFlag(requireView().findViewById(R.id.tv5))
            }
            orderInfo.demand = data.drink
            orderInfo.anonymous = data.anonymous
            requireView().findViewById<TextView>(R.id.tv4)
                .setText(
                    String.format(
                        if (orderInfo.demand == 1) "%d位%s生,需饮酒%s" else "%d位%s生%s",
                        data.number,
                        XDatabase.getAppDataBase(anchor.context)?.userDao()?.one()?.sex?.let {
                            // A stored sex of 2 picks the first label. Any other value, or a
                            // missing database, user or sex, falls back to the second label.
                            when (it) {
                                2 -> "男"
                                else -> "女"
                            }
                        } ?: "女",
                        if (data.anonymous == 1) ",匿名发布" else ""
                    )
                )
        }
    }
}
