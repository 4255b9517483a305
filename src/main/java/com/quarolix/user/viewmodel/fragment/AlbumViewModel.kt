/*
 * AlbumViewModel sends three photo-related requests through the UserService obtained from
 * HttpManager. Each method starts a coroutine with launch, awaits the deferred response and passes
 * it, with the caller's CallBack, to HttpUtil.handleResult. Results therefore reach the callback
 * asynchronously, and no method returns a value.
 */
package com.quarolix.user.viewmodel.fragment

import com.google.gson.JsonObject
import com.quarolix.base.api.UserService
import com.quarolix.base.bean.message.SocialPhotoBean
import com.quarolix.base.mv.mvvm.BaseViewModel
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil
import kotlinx.coroutines.launch

class AlbumViewModel : BaseViewModel() {

    /**
     * 设置图片状态
     */
    fun setStatus(pid:String?,status:String?,callBack: CallBack<Int>) {
        launch {
            val res =
                HttpManager.getInstance().getService(UserService::class.java).myPhotoSetAsync(pid, status)
            HttpUtil.handleResult(res.await(), callBack)
        }
    }

    fun getSocialAndPhotoMoney(callBack: CallBack<SocialPhotoBean>) {
        launch {
            val res =
                HttpManager.getInstance().getService(UserService::class.java).getSocialAndPhotoMoney("00")
            HttpUtil.handleResult(res.await(), callBack)
        }
    }

    fun updateSocialAndPhotoMoney(money:String,callBack: CallBack<String>) {
        launch {
            (HttpManager.getInstance().getService(UserService::class.java)
                .UpdateSocialAndPhotoMoney(JsonObject().apply {
                    addProperty("photo_money", money)
                }.toString())).apply {
                HttpUtil.handleResult(await(), callBack)
            }
        }
    }
}
