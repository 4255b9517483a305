/*
 * A dialog listener that acts only on the positive button. It shows loading and asks the view
 * model to complete the order by its id. On success it refetches the details, and on failure it
 * only hides loading.
 */
package com.quarolix.order.detail

import android.content.DialogInterface
import com.quarolix.base.net.http.CallBack

/**
 * Completes the order when the dialog is confirmed and reloads the order details.
 */
class CompleteOrderClickListener(
    private val handler: OrderMainButtonClickListener
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        if (i == DialogInterface.BUTTON_POSITIVE) {
            handler.fragment.showLoading()
            handler.fragment.mViewModel?.orderCompleteAsync(
                handler.fragment.orderInfo.id,
                CallBack.Builder(
                    { _ ->
                        handler.fragment.hideLoading()
                        // The refetch uses orderId, while the completion call above uses
                        // orderInfo.id.
                        handler.fragment.mViewModel?.getOrderDetail(handler.fragment.orderId)
                    },
                    { _ ->
                        handler.fragment.hideLoading()
                    }
                )
            )
        }
    }
}
