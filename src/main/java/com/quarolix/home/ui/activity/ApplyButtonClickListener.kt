/*
 * Sends an apply message of type 1 to the viewed user on tap, using the button's selected state as
 * the sent flag.
 */
package com.quarolix.home.ui.activity

import android.view.View

import com.blankj.utilcode.util.ToastUtils
import com.quarolix.base.bean.message.TimApplyMessage

internal class ApplyButtonClickListener(
    private val parent: UserDetailObserver
) : View.OnClickListener {
    override fun onClick(view: View) {
        // The flag is set before sending and the callbacks here never clear it, so every later tap
        // only shows the toast.
        if (view.isSelected) {
            ToastUtils.showShort("已发送申请，等待对方同意！")
        } else {
            view.isSelected = true
            TimApplyMessage().apply {
                this.applyType = 1
            }.apply {
                send(parent.activity.uid, ApplyRequestCallback())
            }
        }
    }
}
