/*
 * Runs three security-check requests: sending an SMS code, checking that code, and checking a
 * payment password. Each starts a coroutine with launch, awaits a single service call and passes
 * the response to HttpUtil.handleResult for the caller's CallBack. The code is sent through
 * UserService, while both checks go through PayService. The class is open, so subclasses can reuse
 * these calls.
 */
package com.quarolix.base.ui.vm

import com.quarolix.base.api.PayService
import com.quarolix.base.api.UserService
import com.quarolix.base.mv.mvvm.BaseViewModel
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil
import kotlinx.coroutines.launch

open class SafetyVerifyViewModel : BaseViewModel() {
    /**
     * 发送验证码
     */
    fun sendCode(phone: String = "", callback: CallBack<Any>) {
        // When no phone is given, the default is passed on without any check.
        launch {
            val getList = HttpManager.getInstance()
                .getService(UserService::class.java)
                .smsGoAsync(phone)
                .await()

            HttpUtil.handleResult(getList, callback)
        }
    }

    /**
     * 校验身份验证码
     */
    fun verifyPhoneAsync(code:String, callback: CallBack<String>) {
        // Only the code is sent, and no phone number goes with it.
        launch {
            val getList = HttpManager.getInstance()
                .getService(PayService::class.java)
                .verifyPhoneAsync(code)
                .await()

            HttpUtil.handleResult(getList, callback)
        }
    }

    /**
     * 校验支付密码
     */
    fun verifyPwdAsync(pwd: String, callback: CallBack<String>) {
        launch {
            val getList = HttpManager.getInstance()
                .getService(PayService::class.java)
                .verifyPwdAsync(pwd)
                .await()

            HttpUtil.handleResult(getList, callback)
        }
    }

}
