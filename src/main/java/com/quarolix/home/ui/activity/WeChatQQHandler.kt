/*
 * Hides the loading indicator, then handles the contact fetch response. Code 119 starts a safety
 * payment to unlock the contacts, and a null response or any other code does nothing more here.
 */
package com.quarolix.home.ui.activity

import androidx.appcompat.app.AppCompatActivity

import com.quarolix.base.bean.BaseBean
import com.quarolix.base.bean.message.WeChatQQ
import com.quarolix.base.ui.vm.SafetyVerifyViewModel
import com.quarolix.base.utils.PaySafetyUtils

internal class WeChatQQHandler(
    val parent: ContactClickListener
) : Function1<BaseBean<WeChatQQ>?, Unit> {
    override fun invoke(it: BaseBean<WeChatQQ>?) {
        parent.activity.hideLoading()
        if (it?.code == 119) {
            // Both casts throw if the activity or its view model is not of the expected type;
            // SafetyVerifiedHandler continues with the resulting sign.
            PaySafetyUtils.safetyPay(
                parent.activity as AppCompatActivity, it.data,
                "解锁社交账号", parent.activity.mViewModel as SafetyVerifyViewModel,
                SafetyVerifiedHandler(this)
            )
        }
    }
}
