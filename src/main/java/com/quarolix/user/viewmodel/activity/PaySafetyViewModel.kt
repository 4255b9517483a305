/*
 * Runs payment-security requests for a screen: each method starts a coroutine with the base
 * class's launch, awaits a Retrofit call from PayService or UserService obtained through
 * HttpManager, and passes the Response with a CallBack to HttpUtil.handleResult. Only
 * getPaySafetyAsync keeps its result here, publishing it through the paySafety LiveData; the other
 * requests report only to the caller's callback. startIdOCR instead sets up the IDCardManager SDK
 * on the IO dispatcher.
 */
package com.quarolix.user.viewmodel.activity

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.megvii.faceidiol.sdk.manager.IDCardManager
import com.megvii.faceidiol.sdk.manager.UserDetectConfig
import com.quarolix.base.api.PayService
import com.quarolix.base.api.UserService
import com.quarolix.base.bean.BaseBean
import com.quarolix.base.bean.pay.PaySafety
import com.quarolix.base.bean.user.RealName
import com.quarolix.base.mv.mvvm.BaseViewModel
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response

class PaySafetyViewModel : BaseViewModel() {

    /**
     * Written only from getPaySafetyAsync's success callback, so observers get no value until that
     * callback runs.
     */
    val paySafety: MutableLiveData<PaySafety> = MutableLiveData()

    fun getPaySafetyAsync() {
        launch {
            val result: Response<BaseBean<PaySafety>> =
                HttpManager.getInstance().getService(PayService::class.java)
                    .getPaySafetyAsync().await()
            // The anonymous CallBack overrides onSuccess only; any other outcome uses whatever
            // CallBack itself defines.
            HttpUtil.handleResult(result, object : CallBack<PaySafety>() {
                override fun onSuccess(data: PaySafety) {
                    // Uses setValue, which LiveData allows only on the main thread, so this
                    // coroutine must resume there.
                    paySafety.value = data
                }
            })
        }
    }

    fun verifyPwdAsync(pwd: String, callback: CallBack<String>) {
        launch {
            val result: Response<BaseBean<String>> =
                HttpManager.getInstance().getService(PayService::class.java)
                    .verifyPwdAsync(pwd).await()
            HttpUtil.handleResult(result, callback)
        }
    }

    /**
     * code and sign default to empty strings, so a caller may pass only pwd and callBack; all
     * three strings reach setPwdAsync unchanged.
     */
    fun setPwd(code: String = "", sign: String = "", pwd: String, callBack: CallBack<Any>) {
        launch {
            val result: Response<BaseBean<Any>> =
                HttpManager.getInstance().getService(PayService::class.java)
                    .setPwdAsync(code, sign, pwd).await()
            HttpUtil.handleResult(result, callBack)
        }
    }

    fun startIdOCR(context: Context, sign: String, callback: IDCardManager.InitCallBack) {
        launch {
            // SDK initialization is moved onto Dispatchers.IO so it does not run on launch's
            // dispatcher; the callback is invoked by the SDK.
            withContext(Dispatchers.IO) {
                IDCardManager.getInstance().init(context, sign, "hmac_sha1",
                    UserDetectConfig().apply {
                        this.screenDirection = 1
                        this.captureImage = 0
                    }, callback)
            }

        }
    }

    fun getIsRealNameAsync(callback: CallBack<RealName>) {
        launch {
            val result: Response<BaseBean<RealName>> =
                HttpManager.getInstance().getService(UserService::class.java)
                    .getIsRealNameAsync().await()
            HttpUtil.handleResult(result, callback)
        }
    }

    /**
     * The phone goes to smsGoAsync unchanged, and the result reaches only the callback.
     */
    fun sendCode(phone: String, callback: CallBack<Any>) {
        launch {
            val result: Response<BaseBean<Any>> =
                HttpManager.getInstance().getService(UserService::class.java)
                    .smsGoAsync(phone).await()
            HttpUtil.handleResult(result, callback)
        }
    }
}
