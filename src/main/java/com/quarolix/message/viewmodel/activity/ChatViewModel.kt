/*
 * Wraps the chat screen's network requests, one public method per endpoint. Each method calls
 * launch on the coroutine scope this view model inherits, fetches a service interface from the
 * HttpManager singleton, awaits the deferred response and hands it to HttpUtil.handleResult
 * together with the caller's callback. The methods keep no state of their own, so they can be
 * called in any order. Results reach the caller only through callbacks, never as return values.
 * Null ids usually become empty strings and the request still goes out.
 */
package com.quarolix.message.viewmodel.activity

import com.google.gson.JsonObject
import com.quarolix.base.api.HomeService
import com.quarolix.base.api.MessageService
import com.quarolix.base.api.TrtcService
import com.quarolix.base.api.UserService
import com.quarolix.base.bean.message.ApplyLook
import com.quarolix.base.bean.message.CanMessage
import com.quarolix.base.bean.message.ChatHintBean
import com.quarolix.base.bean.message.OperationBean
import com.quarolix.base.bean.message.SocialPhotoBean
import com.quarolix.base.bean.message.WeChatQQ
import com.quarolix.base.bean.trtc.UserSig
import com.quarolix.base.bean.user.UserChatTA
import com.quarolix.base.bean.user.UserDetail
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil
import com.quarolix.base.ui.vm.GiftViewModel
import kotlinx.coroutines.launch

/**
 * Extends GiftViewModel, which supplies the coroutine scope that every launch below runs in.
 */
class ChatViewModel:GiftViewModel() {

    fun getUserSigAsync(otherUid: String, callBack: CallBack<UserSig>, sign: String? = null) {
        launch {
            HttpManager.getInstance().getService(TrtcService::class.java)
                .getUserSigAsync(otherUid, pay_sign = sign)
                .await().let {
                    HttpUtil.handleResult(it, callBack)
                }
        }
    }

    fun getUserDetail(mTargetId: String?, callBack: CallBack<UserDetail>) {
        launch {
            HttpManager.getInstance().getService(HomeService::class.java)
                .getUserDetailAsync(mTargetId.orEmpty())
                .await().let {
                    HttpUtil.handleResult(it, callBack)
                }
        }
    }

    //检查聊天是否可用
    fun chatEnable(mTargetId: String?, callBack: CallBack<CanMessage>) {
        launch {
            HttpManager.getInstance().getService(MessageService::class.java)
                .chatEnableAsync(mTargetId.orEmpty())
                .await().let {
                    HttpUtil.handleResult(it, callBack)
                }
        }
    }

    fun chatUserChatInfo(mChatType: String?, mTargetId: String?, callBack: CallBack<UserChatTA>) {
        launch {
            HttpManager.getInstance().getService(HomeService::class.java)
                .getUserChatSendsTaAsync(mChatType.orEmpty(), mTargetId.orEmpty())
                .await().let{
                    HttpUtil.handleResult(it, callBack)
                }
        }
    }

    fun getOperationInfo(uid: String?, callBack: CallBack<List<OperationBean>>) {
        launch {
            HttpManager.getInstance().getService(HomeService::class.java)
                .getOperationalAsync(uid.orEmpty())
                .await().let {
                    HttpUtil.handleResult(it, callBack)
                }
        }
    }

    fun getSocialAndPhotoMoney(callBack: CallBack<SocialPhotoBean>) {
        launch {
            HttpManager.getInstance().getService(HomeService::class.java)
                .getSocialAndPhotoMoney("00")
                .await().let {
                    HttpUtil.handleResult(it, callBack)
                }
        }
    }

    fun updateSocialAndPhotoMoney(money: String, callBack: CallBack<String>) {
        launch {
            HttpManager.getInstance().getService(HomeService::class.java)
                .UpdateSocialAndPhotoMoney(JsonObject().apply {
                    addProperty("social_money", money)
                }.toString())
                .await().let {
                    HttpUtil.handleResult(it, callBack)
                }
        }
    }

    /**
     * The callback may be null and is forwarded to handleResult as it is, and text defaults to an
     * empty greeting.
     */
    fun sayHelloAsync(mTargetId: String?, callBack: CallBack<CanMessage>?, text: String = "") {
        launch {
            HttpManager.getInstance().getService(MessageService::class.java)
                .sayHelloAsync(mTargetId.orEmpty(), text)
                .await().let {
                    HttpUtil.handleResult(it, callBack)
                }
        }
    }


    fun getWeChatQQAsync(mTargetId: String?, callBack: CallBack<WeChatQQ>, sign: String? = null) {
        launch {
            HttpManager.getInstance().getService(MessageService::class.java)
                .getWeChatQQAsync(mTargetId.orEmpty(), pay_sign = sign.orEmpty())
                .await().let {
                    HttpUtil.handleResult(it, callBack)
                }
        }
    }

    fun getLikeListAsync(
        man_uid: String?,
        is_status: Int,
        callBack: CallBack<ApplyLook>? = null
    )  {
        // When man_uid is null, no coroutine is launched and the callback is never invoked, so a
        // caller waiting on it gets no result at all.
        man_uid?.let {
            launch {
                HttpManager.getInstance().getService(MessageService::class.java)
                    .getLikeListAsync(it, is_status)
                    .await()
                    .let { response ->
                        HttpUtil.handleResult(response, callBack)
                    }
            }
        }
    }

    fun save(data: String, callBack: CallBack<Any>) {
        launch {
            val result = HttpManager.getInstance().getService(UserService::class.java)
                .upUserDataAsync(data)
                .await()
            // The response is handled the same way as in the other methods, only stored in a local
            // first.
            HttpUtil.handleResult(result, callBack)
        }
    }

    fun getChathint(callBack: CallBack<ChatHintBean>) {
        launch {
            HttpManager.getInstance().getService(MessageService::class.java)
                .getChathintAsync()
                .await().let {
                    HttpUtil.handleResult(it, callBack)
                }
        }
    }
}
