/*
 * Dialog listener that acts only on the positive button: it shows loading and asks the view model
 * to complete the order, then on success hides loading, sets status 4 and redraws the row.
 */
package com.quarolix.order.list

import android.content.DialogInterface
import com.quarolix.base.bean.order.OrderInfo
import com.quarolix.base.net.http.CallBack

internal class CompleteOrderClickListener(private val outer: InitEventLambda,private val orderInfo: OrderInfo,private val position: Int) :DialogInterface.OnClickListener{
    override fun onClick(di: DialogInterface?, i: Int) {
        // -1 is the positive button
        if (i == -1) {
            outer.fragment.showLoading()
            outer.fragment.mViewModel?.orderCompleteAsync(this.orderInfo.id, object :
                CallBack<Any>() {
                override fun onSuccess(data: Any) {
                    outer.fragment.hideLoading()
                    // Changes the shared OrderInfo in place, so the adapter reads status 4 when it
                    // rebinds that position.
                    this@CompleteOrderClickListener.orderInfo.status = 4
                    outer.fragment.mAdapter.notifyItemChanged(position)
                }
            })
        }
    }
}
