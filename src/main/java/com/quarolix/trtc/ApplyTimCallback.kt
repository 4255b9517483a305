/*
 * Toasts that the application was sent on success; on error toasts the description, or nothing
 * when it is null.
 */
package com.quarolix.trtc

import com.blankj.utilcode.util.ToastUtils
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMValueCallBack

class ApplyTimCallback : TIMValueCallBack<TIMMessage> {

    override fun onSuccess(message: TIMMessage?) {
        ToastUtils.showShort("已发送申请，等待对方同意！")
    }

    override fun onError(code: Int, desc: String?) {
        desc?.let { ToastUtils.showShort(it) }
    }

}
