/*
 * Callback for a PaySure response that only hides the fragment's loading state and ignores the
 * bean.
 */
package com.quarolix.order.list

import com.quarolix.base.bean.BaseBean
import com.quarolix.base.bean.pay.PaySure

internal class HideLoadingOnPaySure(private val outer: InitEventLambda): (BaseBean<PaySure>?)->Unit{
    override fun invoke(bean: BaseBean<PaySure>?) {
        outer.fragment.hideLoading()
    }
}
