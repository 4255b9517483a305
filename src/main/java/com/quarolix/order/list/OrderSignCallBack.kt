/*
 * Handles a successful sign-in: it shows a toast, marks the matching order in the fragment's
 * adapter as signed and refreshes only that row.
 */
package com.quarolix.order.list

import com.blankj.utilcode.util.ToastUtils
import com.quarolix.base.net.http.CallBack

class OrderSignCallBack(private val listener: OrderSignClickListener) : CallBack<Any>() {

    override fun onSuccess(data: Any) {
        ToastUtils.showShort("签到成功！")
        listener.fragment.mAdapter.data.forEachIndexed { index, item ->
            if (item.id == listener.orderInfo.id) {
                item.is_sign = 1
                listener.fragment.mAdapter.notifyItemChanged(index)
                // This is a non-local return from onSuccess, so it stops at the first matching id
                // and leaves any later duplicates unchanged.
                return
            }
        }
    }
}
