/*
 * Wraps four network requests: each method launches a coroutine, gets a service from the
 * HttpManager singleton, awaits the request's deferred result and passes it to
 * HttpUtil.handleResult, which reports to the caller's callback. The methods share no state and
 * need no call order.
 */
package com.quarolix.user.viewmodel.dialog

import com.google.gson.JsonObject
import com.quarolix.base.api.MessageService
import com.quarolix.base.api.UserService
import com.quarolix.base.bean.message.SocialPhotoBean
import com.quarolix.base.bean.message.WeChatQQ
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil
import com.quarolix.base.ui.vm.SafetyVerifyViewModel
import kotlinx.coroutines.launch

class SetUserWxViewModel:SafetyVerifyViewModel() {



    /**
     * sign defaults to null and is forwarded unchanged with the target id.
     */
    fun getWeChatQQAsync(mTargetId: String?, callBack: CallBack<WeChatQQ>, sign: String?=null) {
        launch {
            val serviceAsync = HttpManager.getInstance().getService(MessageService::class.java)
                .getWeChatQQAsync(mTargetId,sign).await()
            HttpUtil.handleResult(serviceAsync, callBack)
        }
    }

    /**
     * data is forwarded as given, so the caller must supply it already formatted for the request.
     */
    fun save(data: String, callBack: CallBack<Any>) {
        launch {
            val upUserDataAsyncResult =
                HttpManager.getInstance().getService(UserService::class.java)
                    .upUserDataAsync(data).await()
            HttpUtil.handleResult(upUserDataAsyncResult, callBack)
        }
    }

    fun getSocialAndPhotoMoney(callBack: CallBack<SocialPhotoBean>) {
        launch {
            val socialAndPhotoMoney =
                HttpManager.getInstance().getService(UserService::class.java)
                    .getSocialAndPhotoMoney("00").await()
            HttpUtil.handleResult(socialAndPhotoMoney, callBack)
        }
    }

    fun updateSocialAndPhotoMoney(money:String,callBack: CallBack<String>) {

        launch {
            val userService = HttpManager.getInstance().getService(UserService::class.java)
            // Wraps money in a JSON object, so money "20" becomes the body {"social_money":"20"},
            // sent as a string.
            val photoMoney = JsonObject()
            photoMoney.addProperty("social_money",money)
            val updateResult = userService.UpdateSocialAndPhotoMoney(photoMoney.toString()).await()
            HttpUtil.handleResult(updateResult, callBack)
        }
    }


}
