/*
 * Confirmation listener shown by OrderListCancelError. The positive button shows loading and calls
 * cancelOrder with the order id and 1, supplying only a success callback. Every button dismisses
 * the dialog.
 */
package com.quarolix.order.list

import android.content.DialogInterface
import com.quarolix.base.net.http.CallBack

class OrderListCancelClick(
    val parent: OrderListCancelError
): DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        if (i == DialogInterface.BUTTON_POSITIVE) {
            parent.parent.parent.showLoading()
            OrderListFragment.getMViewModel(parent.parent.parent)?.let{
                it.cancelOrder(parent.orderInfo.id, 1, CallBack.Builder<Any>(onSuccessVal = OrderListCancelSuccess(this)))
            }
        }
        di.dismiss()
    }
}
