package com.quarolix.order.detail

/**
 * Reloads the order details after the order was completed.
 */
class CompleteOrderSuccessAction(
    private val handler: OrderMainButtonClickListener
) : (Any) -> Unit {
    /**
     * The result value is ignored; only the reload matters.
     */
    override fun invoke(it: Any) {
        handler.fragment.hideLoading()
        handler.fragment.mViewModel?.getOrderDetail(handler.fragment.orderId)
    }
}
