/*
 * Reacts to a follow-state result by showing a short toast and storing 1 or 0 through set_focus on
 * chatUserDetail, when that detail exists.
 */
package com.quarolix.trtc

import com.blankj.utilcode.util.ToastUtils

class FocusCallback(val parent:TrtcuserInstanceListener):Function1<Boolean,Unit> {
    override fun invoke(focused: Boolean) {
        if (focused) {
            ToastUtils.showShort("关注成功")
            parent.activity.chatUserDetail?.set_focus(1)
        } else {
            ToastUtils.showShort("取消关注")
            parent.activity.chatUserDetail?.set_focus(0)
        }
    }
}
