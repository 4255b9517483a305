/*
 * Callback for sending a friend request. Success shows a fixed toast. On error the code is
 * ignored, and desc is shown as a toast only when it is non-null.
 */
package com.quarolix.message.tim

import com.blankj.utilcode.util.ToastUtils
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMValueCallBack

class FriendRequestCallback : TIMValueCallBack<TIMMessage> {
    override fun onSuccess(message: TIMMessage?) {
        ToastUtils.showShort("已发送申请，等待对方同意！")
    }

    override fun onError(code: Int, desc: String?) {
        desc?.let { ToastUtils.showShort(it) }
    }
}
