package com.quarolix.order.detail

/**
 * Marks the order as evaluated and reloads it when the evaluation succeeded.
 */
class EvaluationResultAction(
    private val handler: OrderMainButtonClickListener
) : (Int) -> Unit {
    override fun invoke(it: Int) {
        // Any result other than 1 leaves the order untouched.
        if (it == 1) {
            // The flag is set locally so the evaluated state holds before the reload returns.
            handler.fragment.orderInfo.is_eva = 1
            handler.fragment.mViewModel?.getOrderDetail(handler.fragment.orderId)
        }
    }
}
