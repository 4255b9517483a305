package com.quarolix.order.detail

import com.quarolix.base.bean.order.OrderList

/**
 * Result of OrderDetailViewModel.getOrderInfo after a countdown ran out: renders the order again,
 * with serverTimeSec (local clock, seconds) as the server time.
 */
class OnOneCallback(private val observer: OrderDetailObserver, private val serverTimeSec: Long) :
    (OrderList) -> Unit {
    override fun invoke(data: OrderList) {
        data.serverdate = serverTimeSec
        observer.onChanged(data)
    }
}
