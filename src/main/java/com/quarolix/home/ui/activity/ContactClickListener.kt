/*
 * Handles the contact button. If the user has neither contact field, it sends an unlock apply
 * message of type 4. Otherwise, if the contacts are hidden, it fetches them through the view
 * model.
 */
package com.quarolix.home.ui.activity

import android.view.View

import com.blankj.utilcode.util.ToastUtils
import com.quarolix.base.bean.message.TimApplyMessage
import com.quarolix.base.net.http.CallBack

class ContactClickListener(val activity: UserDetailActivity) :
    View.OnClickListener {
    override fun onClick(view: View) {
        // Both flags must be exactly 0. A null userDetail makes both branches false, so the tap
        // does nothing.
        if (activity.userDetail?.is_there_qq == 0 &&
            activity.userDetail?.is_there_wechat == 0
        ) {
            if (view.isSelected) {
                ToastUtils.showShort("解锁申请已发送至该用户！")
            } else {
                view.isSelected = true
                TimApplyMessage().apply {
                    this.applyType = 4
                }.apply {
                    send(activity.uid, ApplySentCallback())
                }
            }
        } else if (activity.userDetail?.is_hidden_qq_wechat == 1) {
            // WeChatQQSaver stores a returned result, and WeChatQQHandler handles the response
            // that may lead to a safety payment.
            activity.mViewModel.getWeChatQQAsync(activity.userDetail?.id,
                CallBack.Builder(WeChatQQSaver(this), WeChatQQHandler(this)))
        }
    }
}
