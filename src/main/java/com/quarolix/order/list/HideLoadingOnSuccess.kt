/*
 * Callback for a String response that hides the fragment's loading state and ignores the bean.
 */
package com.quarolix.order.list

import com.quarolix.base.bean.BaseBean

internal class HideLoadingOnSuccess(private val outer: InitEventLambda): (BaseBean<String>?)->Unit{
    override fun invoke(bean: BaseBean<String>?) {
        outer.fragment.hideLoading()
    }
}
