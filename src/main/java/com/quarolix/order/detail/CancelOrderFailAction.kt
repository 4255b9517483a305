/*
 * This is the failure callback of the confirmed cancel, and it only hides the loading indicator.
 */
package com.quarolix.order.detail

import com.quarolix.base.bean.BaseBean

class CancelOrderFailAction(private val dialogListener: CancelOrderDialogClickListener) : (BaseBean<Any>?) -> Unit {
    override fun invoke(it: BaseBean<Any>?) {
        dialogListener.action.listener.fragment.hideLoading()
    }
}
