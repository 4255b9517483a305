/*
 * Hides the fragment's loading indicator for any string result, null included, without reading the
 * bean.
 */
package com.quarolix.order.detail

import com.quarolix.base.bean.BaseBean

internal class HideLoadingOnStringResult(private val handler: InitEventHandler) :
    Function1<BaseBean<String>?, Unit> {
    override fun invoke(bean: BaseBean<String>?) {
        handler.fragment.hideLoading()
    }
}
