/*
 * Failure callback for the block request; it ignores the response and only hides the activity's
 * loading indicator.
 */
package com.quarolix.home.ui.activity

import com.quarolix.base.bean.BaseBean

class BlockErrorHandler(private val listener: BlockUserClickListener) :
    (BaseBean<Any>?) -> Unit {
    override fun invoke(bean: BaseBean<Any>?) {
        listener.activity.hideLoading()
    }
}
