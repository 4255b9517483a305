/*
 * Callback for a possibly null BaseBean. It hides loading and shows an alert with the bean's
 * message and a cancel button, wiring OrderListCancelClick to confirm cancelling this order.
 */
package com.quarolix.order.list

import com.quarolix.base.bean.BaseBean
import com.quarolix.base.bean.order.OrderInfo
import com.quarolix.base.utils.DialogUtil

class OrderListCancelError(
    val parent: OrderListEventHandler,
    val orderInfo: OrderInfo,
    val position: Int
): (BaseBean<Any>?) -> Unit {
    override fun invoke(it: BaseBean<Any>?) {
        parent.parent.hideLoading()
        DialogUtil.showAlertDialog(parent.parent.mActivity, "提示", it?.message, cancelText = "取消", listener = OrderListCancelClick(this))
    }
}
