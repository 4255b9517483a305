/*
 * Backs a settings screen. Each method launches a coroutine that awaits a deferred request from
 * HttpManager's UserService or PayService and passes the response to HttpUtil.handleResult, or
 * handleResultV2, with a CallBack. Only getBindInfo publishes into LiveData; the other methods
 * report through the caller's callback or a toast. Alipay binding runs as a chain: getAliLoginSign
 * fetches auth info, zfbAuthV2 runs AuthTask away from the caller's context, then bindReplaceAsync
 * sends the returned auth code with the caller's sign.
 */
package com.quarolix.user.viewmodel.fragment

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.alipay.sdk.app.AuthTask
import com.blankj.utilcode.util.ToastUtils
import com.quarolix.base.api.PayService
import com.quarolix.base.api.UserService
import com.quarolix.base.bean.pay.AuthResult
import com.quarolix.base.bean.user.BindInfo
import com.quarolix.base.bean.user.BindPhone
import com.quarolix.base.bean.user.UserProfileBean
import com.quarolix.base.mv.mvvm.BaseViewModel
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil
import com.quarolix.base.roomdata.datatable.User
import com.quarolix.base.utils.UserUtil
import com.quarolix.base.utils.md5.MD5
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class SetViewModel : BaseViewModel() {
    /**
     * Holds the latest bind info; only getBindInfo's success lambda assigns it.
     */
    val bindInfo = MutableLiveData<BindInfo>()

    fun getBindInfo() {
        launch {
            val data = HttpManager.getInstance().getService(UserService::class.java).getUserBindInfoAsync().await()
            // Only a success lambda is supplied, so bindInfo is assigned only on the success path.
            HttpUtil.handleResult(data, CallBack.Builder<BindInfo>(
                { bindInfo.value = it }
            ))
        }
    }

    /**
     * 绑定手机号
     * @param tel 手机号
     * @param code 验证码
     */
    fun bindPhoneAsync(tel: String?, code: String?, type: Int, callBack: CallBack<BindPhone>) {
        launch {
            val data = HttpManager.getInstance().getService(UserService::class.java)
                .bindPhoneAsync(tel, code, type).await()
            HttpUtil.handleResult(data, callBack)
        }
    }

    /**
     * 指纹验证
     */
    fun verifyPwdAsync(callback: CallBack<String>) {
        launch {
            // The token is the MD5 of the literal "fingerprint" joined with the current uid, so
            // uid 42 hashes "fingerprint42". No user-entered secret is involved.
            val str = MD5.getStringMD5("fingerprint" + UserUtil.getUid())
            val data = HttpManager.getInstance().getService(PayService::class.java).verifyPwdAsync(str).await()
            HttpUtil.handleResult(data, callback)
        }
    }

    /**
     * 绑定替换
     */
    fun bindReplaceAsync(
        tel: String = "",
        code: String?,
        type: Int,
        sign: String,
        callBack: CallBack<Any>
    ) {
        // The server call receives tel, code, type and sign exactly as given. tel defaults to an
        // empty string so the Alipay path can omit it.
        launch {
            val data = HttpManager.getInstance().getService(UserService::class.java)
                .bindReplaceAsync(tel, code, type, sign).await()
            HttpUtil.handleResult(data, callBack)
        }
    }

    fun sendCode(phone: String = "", callback: CallBack<Any>) {
        launch {
            val data = HttpManager.getInstance().getService(UserService::class.java)
                .smsGoAsync(phone).await()
            HttpUtil.handleResult(data, callback)
        }
    }
    fun newMethodSendCode(phone: String = "", action:String="", callback: CallBack<Any>) {
        launch {
            // The request body is a JSON string with only the action key, so the phone argument
            // never reaches this request.
            val obj = JSONObject()
            obj.put("action", action)
            val data = HttpManager.getInstance().getService(UserService::class.java)
                .newMethodSmsCode(obj.toString()).await()
            HttpUtil.handleResultV2(data, callback)
        }
    }
    fun verifyPhoneAsync(code: String, callback: CallBack<String>) {
        launch {
            val data = HttpManager.getInstance().getService(PayService::class.java).verifyPhoneAsync(code).await()
            HttpUtil.handleResult(data, callback)
        }
    }
    fun getAliLoginSign(authTask: AuthTask, sign : String) {
        launch {
            // The current time in milliseconds is sent with the sign request.
            val data = HttpManager.getInstance().getService(UserService::class.java).getAliLoginSignAsync(System.currentTimeMillis()).await()
            HttpUtil.handleResult(data, object :CallBack<String>(){
                override fun onSuccess(data: String) {
                    // The signed auth info returned by the server is handed to zfbAuthV2, along
                    // with the sign the caller passed in.
                    zfbAuthV2(authTask,data,sign)
                }
            })
        }
    }

    fun zfbAuthV2(authTask: AuthTask, authInfo: String, sign : String) {
        launch {
            // authV2 runs on Dispatchers.IO because it waits on the Alipay flow before returning
            // its raw result.
            val data = withContext(Dispatchers.IO) { authTask.authV2(authInfo, true) }
            val authResult = AuthResult(data, true)
            // Binding proceeds only when both fields equal these exact strings. Any other
            // combination falls to the failure toast, which shows the memo.
            if (authResult.resultStatus == "9000" && authResult.resultCode == "200") {
                // The tel default is sent here. Only onSuccess is overridden, so a failed bind
                // shows no toast from this code.
                bindReplaceAsync(
                    code = authResult.authCode,
                    type =  3,
                    sign = sign, callBack = object :CallBack<Any>(){
                        override fun onSuccess(data: Any) {
                            ToastUtils.showShort("绑定成功！")
                        }
                    })
            } else {
                ToastUtils.showShort("授权失败:失败原因{" + authResult.memo + "}}")
            }
        }
    }

    /**
     * 清除
     */
    fun setClearAsync(type: String) {
        launch {
            val data = HttpManager.getInstance().getService(UserService::class.java).setClearAsync(type).await()
            HttpUtil.handleResult(data, object : CallBack<Any>() {
                override fun onSuccess(data: Any) {
                    ToastUtils.showShort("清除成功！")
                }
            })
        }
    }

    /**
     * The Context parameter named it is used only by user.save.
     */
    fun saveUser(it: Context,data: UserProfileBean) {
        launch {
            withContext(Dispatchers.IO) {
                // The uid is stored in UserUtil first. Then a new User is built from the profile,
                // including its access token, and saved, all on the IO dispatcher.
                UserUtil.setUid(data.id)
                val user = User()
                user.uid = data.id
                user.nickname = data.nickname
                user.sex = data.sex
                user.token = data.access_token
                user.save(it)
            }
        }
    }
}
