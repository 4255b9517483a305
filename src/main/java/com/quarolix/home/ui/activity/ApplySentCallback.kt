/*
 * ContactClickListener uses this callback for its apply message: a fixed toast on success, and the
 * error text, if any, on failure; the error code is ignored.
 */
package com.quarolix.home.ui.activity

import com.blankj.utilcode.util.ToastUtils
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMValueCallBack

class ApplySentCallback : TIMValueCallBack<TIMMessage> {
    override fun onSuccess(p0: TIMMessage) {
        ToastUtils.showShort("已发送申请，等待对方同意！")
    }

    override fun onError(p0: Int, p1: String?) {
        p1?.let {
            ToastUtils.showShort(it)
        }
    }
}
