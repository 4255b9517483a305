/*
 * On a successful request, hides loading, sets the order's status to 4 (the code the fragment maps
 * to 已完成) and redraws the row at the stored position.
 */
package com.quarolix.order.list

import com.quarolix.base.bean.order.OrderInfo
import com.quarolix.base.net.http.CallBack

class OrderCompleteCallBack(
    private val parent: OrderChildClickListener,
    private val orderInfo: OrderInfo,
    private val position: Int
) :
    CallBack<Any>() {

    override fun onSuccess(t: Any) {
        parent.parent.hideLoading()
        orderInfo.status = 4
        parent.parent.mAdapter.notifyItemChanged(position)
    }
}
