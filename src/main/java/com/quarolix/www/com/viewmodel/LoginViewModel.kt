/*
 * Runs each login and verification-code request on a coroutine started with launch. Each one gets
 * UserService from the HttpManager singleton, awaits the deferred reply and passes it to an
 * HttpUtil handler along with the caller's CallBack, so results reach the caller only through
 * callbacks. The phone, WeChat and secVerify logins send device fields plus the fixed platform
 * "android", while the newer methods send one JSON string body. Alipay login is a chain:
 * getAliLoginSign fetches a signed auth string, zfbAuthV2 runs the Alipay SDK with it, and on
 * success zfbLogin exchanges the result for a profile. saveUser and saveUserV2 store a returned
 * profile locally off the main thread.
 */
package com.quarolix.www.com.viewmodel

import android.content.Context

import com.alipay.sdk.app.AuthTask
import com.blankj.utilcode.util.ToastUtils
import com.quarolix.base.api.UserService
import com.quarolix.base.bean.pay.AuthResult
import com.quarolix.base.bean.user.UserProfileBean
import com.quarolix.base.bean.user.UserProfileBeanV2
import com.quarolix.base.mv.mvvm.BaseViewModel
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil
import com.quarolix.base.roomdata.datatable.User
import com.quarolix.base.utils.UserUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

class LoginViewModel : BaseViewModel() {

    fun login(
        phone: String,
        code: String,
        bingdingCode: String?,
        deviceBrand: String?,
        androidId: String?,
        sysModel: String?,
        sysVersion: String?,
        callback: CallBack<UserProfileBean>
    ) {
        launch {
            val api = HttpManager.getInstance().getService(UserService::class.java)
            // Nullable device fields are forwarded unchanged, and the last argument is always the
            // literal "android".
            val value = api.loginTelAsync(phone, code, bingdingCode, deviceBrand, androidId, sysModel, sysVersion, "android").await()

            HttpUtil.handleResultPay(value, callback)
        }
    }

    /**
     * Sends the same request as login but takes a second callback.
     */
    fun loginPay(
        phone: String,
        code: String,
        bingdingCode: String?,
        deviceBrand: String?,
        androidId: String?,
        sysModel: String?,
        sysVersion: String?,
        callback: CallBack<UserProfileBean>,
        callbackPay: CallBack<UserProfileBean>
    ) {
        launch {
            val api = HttpManager.getInstance().getService(UserService::class.java)
            val value = api.loginTelAsync(phone, code, bingdingCode, deviceBrand, androidId, sysModel, sysVersion, "android").await()

            // Both callbacks go to handleResultPay, and that handler decides which of them is
            // used.
            HttpUtil.handleResultPay(value, callback, callbackPay)
        }
    }

    //新的验证码登录方式
    fun newMethodLogin(
        mobile_number: String,
        sms_code: String,
        device_id: String?,
        version: String?,
        channel: String,
        os_platform: String?,
        os_version: String?,
        callback: CallBack<Any>
    ) {
        launch {
            // With org.json, putting a null value removes the key, so a null device_id, version,
            // os_platform or os_version is left out of the body instead of being sent as null.
            val argObj = JSONObject()
            argObj.put("mobile_number", mobile_number)
            argObj.put("sms_code", sms_code)
            argObj.put("device_id", device_id)
            argObj.put("version", version)
            argObj.put("channel", channel)
            argObj.put("os_platform", os_platform)
            argObj.put("os_version", os_version)

            val api = HttpManager.getInstance().getService(UserService::class.java)
            // The request body is the serialized JSON string, and the reply goes through
            // handleResultV2 rather than the handleResult used by the older calls.
            val value = api.newMethodLoginTelAsync(argObj.toString()).await()
            HttpUtil.handleResultV2(value, callback)
        }
    }

    //新的登录方式 获取验证码
    fun newMethodSendCode(phone: String, callback: CallBack<Any>) {
        launch {
            val argObj = JSONObject()
            argObj.put("mobile_number", phone)
            // The fixed action value "login" is sent alongside the number in the same JSON body.
            argObj.put("action", "login")

            val api = HttpManager.getInstance().getService(UserService::class.java)
            val value = api.newMethodAnonymous(argObj.toString()).await()
            HttpUtil.handleResultV2(value, callback)
        }
    }

    //通过手机号获取验证码
    fun sendCode(phone: String, callback: CallBack<Any>) {
        launch {
            val api = HttpManager.getInstance().getService(UserService::class.java)
            // This older request sends only the phone number as a plain argument.
            val value = api.smsGoAsync(phone).await()
            HttpUtil.handleResult(value, callback)
        }
    }

    fun wxLogin(
        code: String,
        bingdingCode: String?,
        deviceBrand: String?,
        androidId: String?,
        sysModel: String?,
        sysVersion: String?,
        callBack: CallBack<UserProfileBean>
    ) {
        launch {
            val api = HttpManager.getInstance().getService(UserService::class.java)
            val value = api.wechatLoginAsync(code, bingdingCode, deviceBrand, androidId, sysModel, sysVersion, "android").await()
            HttpUtil.handleResultPay(value, callBack)
        }
    }

    fun getAliLoginSign(authTask: AuthTask, callback: CallBack<UserProfileBean>) {
        launch {
            // A millisecond timestamp is passed as the accessToken argument, so every call sends a
            // different value.
            val accessToken = System.currentTimeMillis()

            val api = HttpManager.getInstance().getService(UserService::class.java)
            val value = api.getAliLoginSignAsync(accessToken).await()

            // Only onSuccess is overridden and the caller's callback is not passed here, so the
            // caller hears nothing unless signing succeeds and the chain reaches zfbLogin.
            HttpUtil.handleResult(value, object : CallBack<String>() {
                override fun onSuccess(data: String) {
                    zfbAuthV2(authTask, data, callback)
                }
            })
        }
    }

    //启动支付宝SDK进行登录
    fun zfbAuthV2(
        authTask: AuthTask,
        authInfo: String,
        callback: CallBack<UserProfileBean>
    ) {
        launch {

            // authV2 blocks until the Alipay flow returns, so it runs on the IO dispatcher to keep
            // the main thread free.
            val authResult = withContext(Dispatchers.IO) {
                authTask.authV2(authInfo, true)
            }

            val result = AuthResult(authResult, true)

            // Both checks must match, e.g. status "9000" with code "200". Any other pair only
            // shows a toast with the memo, and the callback is never called.
            if (result.resultStatus == "9000" && result.resultCode == "200") {
                zfbLogin(result.authCode, result.alipayOpenId, callback)
            } else {
                ToastUtils.showShort("授权失败:失败原因{" + result.memo + "}}")
            }
        }
    }

    /**
     * user_id receives the alipayOpenId parsed from the auth result in zfbAuthV2.
     */
    fun zfbLogin(authCode: String, user_id: String, callback: CallBack<UserProfileBean>) {
        launch {
            val api = HttpManager.getInstance().getService(UserService::class.java)
            val value = api.aliLoginAsync(authCode, user_id).await()
            HttpUtil.handleResult(value, callback)
        }
    }

    //获取微信ticket
    fun getTick(callback: CallBack<String>) {
        launch {
            val api = HttpManager.getInstance().getService(UserService::class.java)
            val value = api.getWechatTickAsync().await()
            HttpUtil.handleResult(value, callback)
        }
    }

    fun saveUser(it: Context, data: UserProfileBean) {
        launch {
            // The uid is set before the User row is saved, and both steps run on the IO dispatcher
            // because they write to storage.
            withContext(Dispatchers.IO) {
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

    fun saveUserV2(it: Context, data: UserProfileBeanV2) {
        launch {
            withContext(Dispatchers.IO) {
                // The V2 profile nests the user object, so its numeric id is converted to a string
                // and gender fills the sex field.
                UserUtil.setUid(data.user.id.toString())
                val user = User()
                user.uid = data.user.id.toString()
                user.nickname = data.user.nickname
                user.sex = data.user.gender
                user.token = data.access_token
                user.save(it)
            }
        }
    }

    fun secVerifyLogin(opToken:String?, operator:String?, token:String?, bingdingCode:String?,
                       deviceBrand:String?, androidId:String?, sysModel:String?, sysVersion:String?,
                       callBack: CallBack<UserProfileBean>) {
        launch {
            val api = HttpManager.getInstance().getService(UserService::class.java)
            // The three verification values are forwarded as given, even when null, followed by
            // the device fields and "android".
            val value = api.secVerifyLoginAsync(opToken, operator, token, bingdingCode, deviceBrand, androidId, sysModel, sysVersion, "android").await()
            HttpUtil.handleResultPay(value, callBack)
        }
    }

}
