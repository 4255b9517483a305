/*
 * Sends four UserService requests for a CD-key dialog, each in a coroutine launched from the view
 * model. Every method gets the service from the HttpManager singleton, awaits the response, and
 * passes it to HttpUtil.handleResult, which reports it through a CallBack. Three methods hand
 * results to the caller's callback, while applyCDKEYAsync uses its own.
 */
package com.quarolix.user.viewmodel.dialog

import com.blankj.utilcode.util.ToastUtils
import com.quarolix.base.api.UserService
import com.quarolix.base.mv.mvvm.BaseViewModel
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil
import kotlinx.coroutines.launch

class CDKEYViewModel : BaseViewModel() {

    fun getCDKEYAsync(callBack: CallBack<String>) {
        launch {
            HttpManager.getInstance()
                .getService(UserService::class.java)
                .getCDKEYAsync().await().let {
                    HttpUtil.handleResult(it, callBack)
                }
        }
    }

    /**
     * Takes no callback, so callers get no result, and success is shown only as a short toast.
     */
    fun applyCDKEYAsync() {
        launch {
            HttpManager.getInstance()
                .getService(UserService::class.java)
                .applyCDKEYAsync().await().let {
                    // Only onSuccess is overridden here, so every other outcome falls to
                    // CallBack's own handling.
                    HttpUtil.handleResult(it, object : CallBack<Any>() {
                        override fun onSuccess(data: Any) {
                            ToastUtils.showShort("申请成功等待审核")
                        }
                    })
                }
        }
    }

    fun putCDKEYAsync(code: String, callBack: CallBack<String>) {
        launch {
            HttpManager.getInstance()
                .getService(UserService::class.java)
                .putCDKEYAsync(code)
                .await()
                .let {
                    HttpUtil.handleResult(it, callBack)
                }
        }
    }

    /**
     * type defaults to 0 and is sent unchanged with invUid.
     */
    fun invBindAsync(invUid: String,type:Int = 0, callBack: CallBack<String>) {
        launch {
            HttpManager.getInstance()
                .getService(UserService::class.java)
                .invBindAsync(invUid,type)
                .await()
                .let {
                    HttpUtil.handleResult(it, callBack)
                }
        }
    }

}
