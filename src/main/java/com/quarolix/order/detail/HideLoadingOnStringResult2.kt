/*
 * Clears the fragment's loading indicator on any string result; the bean, possibly null, goes
 * unread.
 */
package com.quarolix.order.detail

import com.quarolix.base.bean.BaseBean

internal class HideLoadingOnStringResult2(private val handler: InitEventHandler) :
    Function1<BaseBean<String>?, Unit> {
    override fun invoke(bean: BaseBean<String>?) {
        handler.fragment.hideLoading()
    }
}
