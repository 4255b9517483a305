/*
 * Receives the first cancel attempt's response as the second callback and shows its message in a
 * dialog. CancelOrderDialogClickListener handles that dialog and reaches the fragment through this
 * action.
 */
package com.quarolix.order.detail

import com.quarolix.base.bean.BaseBean
import com.quarolix.base.utils.DialogUtil

class CancelOrderResultAction(val listener: OrderOperationClickListener) : (BaseBean<Any>?) -> Unit {
    override fun invoke(bean: BaseBean<Any>?) {
        listener.fragment.hideLoading()
        DialogUtil.showAlertDialog(listener.fragment.mActivity, "提示", bean?.message,
                "继续下单", "取消订单", false, false, "注：建议增加打赏继续下单", true, CancelOrderDialogClickListener(this))
    }
}
