/*
 * Hides the fragment's loading indicator when a pay result arrives, ignoring the bean, which may
 * be null.
 */
package com.quarolix.order.detail

import com.quarolix.base.bean.BaseBean
import com.quarolix.base.bean.pay.PaySure

internal class HideLoadingOnPayResult(private val handler: InitEventHandler) :
    Function1<BaseBean<PaySure>?, Unit> {
    override fun invoke(bean: BaseBean<PaySure>?) {
        handler.fragment.hideLoading()
    }
}
