/*
 * Shows the first OperationBean's textinfo as a short toast, ignores any further items and shows
 * nothing for an empty list.
 */
package com.quarolix.message.tim

import com.blankj.utilcode.util.ToastUtils
import com.quarolix.base.bean.message.OperationBean

object UnLockInfoCallback : (MutableList<OperationBean>) -> Unit {
    override fun invoke(list: MutableList<OperationBean>) {
        if (list.size > 0)
            ToastUtils.showShort(list[0].textinfo)
    }
}
