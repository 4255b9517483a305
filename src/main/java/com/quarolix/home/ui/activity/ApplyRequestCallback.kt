/*
 * Toasts the outcome of sending an apply message: a fixed notice on success, and the SDK error
 * text on failure when it is non-null.
 */
package com.quarolix.home.ui.activity

import com.blankj.utilcode.util.ToastUtils
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMValueCallBack

class ApplyRequestCallback : TIMValueCallBack<TIMMessage> {
    override fun onSuccess(p0: TIMMessage) {
        ToastUtils.showShort("已发送申请，等待对方同意！")
    }

    override fun onError(p0: Int, p1: String?) {
        p1?.let { ToastUtils.showShort(it) }
    }
}
