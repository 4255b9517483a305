package com.quarolix.order.detail

import com.quarolix.base.bean.BaseBean

/**
 * Hides the loading indicator when completing the order failed.
 */
class CompleteOrderFailureAction(
    private val handler: OrderMainButtonClickListener
) : (BaseBean<Any>?) -> Unit {
    /**
     * The bean may be null; the failure itself is not shown.
     */
    override fun invoke(bean: BaseBean<Any>?) {
        handler.fragment.hideLoading()
    }
}
