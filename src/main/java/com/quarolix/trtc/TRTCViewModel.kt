/*
 * Backs a call screen by wrapping remote requests in coroutines launched from this ViewModel's
 * scope, which it gets through GiftViewModel. Most methods fetch a service from HttpManager, await
 * the response, and hand it to HttpUtil.handleResult, which reports the outcome to the caller's
 * CallBack. The evaluation list is fetched once, when the ViewModel is constructed, and is
 * published through listData instead of a callback. The before-video check calls the OSS client
 * directly and returns a plain Boolean.
 */
package com.quarolix.trtc

import androidx.lifecycle.MutableLiveData

import com.quarolix.base.bean.message.ChatHintBean
import com.quarolix.base.bean.message.SocialPhotoBean
import com.quarolix.base.bean.message.WeChatQQ
import com.quarolix.base.bean.order.CallEnd
import com.quarolix.base.bean.trtc.AnswerMoney
import com.quarolix.base.bean.user.EvaluationItem
import com.quarolix.base.bean.user.HeaderVersion
import com.quarolix.base.bean.user.UserDetail
import com.quarolix.base.api.FindService
import com.quarolix.base.api.HomeService
import com.quarolix.base.api.MessageService
import com.quarolix.base.api.OrderService
import com.quarolix.base.api.TrtcService
import com.quarolix.base.api.UserService
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil
import com.quarolix.base.oss.Config
import com.quarolix.base.oss.OssManager
import com.quarolix.base.ui.vm.GiftViewModel
import com.quarolix.base.utils.XUtils
import com.blankj.utilcode.util.LogUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TRTCViewModel : GiftViewModel() {

    /**
     * Written only by the success callback in orderCompleteAsync, so it stays empty until that
     * first request succeeds and is never refreshed afterwards.
     */
    val listData = MutableLiveData<List<EvaluationItem>>()

    /**
     * Starts the evaluation-list request as soon as the ViewModel exists, so observers of listData
     * do not need to trigger it.
     */
    init {
        orderCompleteAsync()
    }

    fun getHeadVersionAsync(uid: String, callBack: CallBack<HeaderVersion>) {
        launch {
            val result = HttpManager.getInstance().getService(UserService::class.java)
                .getHeadVersionAsync(uid).await()
            HttpUtil.handleResult(result, callBack)
        }
    }

    fun getVideoHintAsync(callBack: CallBack<ChatHintBean>) {
        launch {
            val result = HttpManager.getInstance().getService(TrtcService::class.java)
                .getVideoHintAsync().await()
            HttpUtil.handleResult(result, callBack)
        }
    }

    /**
     * Looks up the object key "<uid>/beforeVideo" in the bucket at index 1 of Config.BUCKET_NAME
     * for debug builds and index 0 otherwise. Any exception is logged and becomes false, so the
     * caller cannot tell a missing video from a failed check.
     */
    fun hasBeforeVideo(uid: String, lis: (Boolean) -> Unit) {
        launch {
            // The OSS existence check is a blocking call, so it runs on the IO dispatcher, and lis
            // is called only after that call returns.
            val result = withContext(Dispatchers.IO) {
                try {
                    OssManager.getOssClient()
                        .doesObjectExist(
                            Config.BUCKET_NAME[if (XUtils.isAppDebug()) 1 else 0],
                            "$uid/beforeVideo"
                        )
                } catch (e: Exception) {
                    LogUtils.eTag("TransferHeaderBehavior", e, e.message)
                    false
                }
            }
            lis(result)
        }
    }

    fun answerAsync(orderID: String, min: Int, callBack: CallBack<AnswerMoney>) {
        launch {
            val result = HttpManager.getInstance().getService(TrtcService::class.java)
                .answerAsync(orderID, min).await()
            HttpUtil.handleResult(result, callBack)
        }
    }

    /**
     * Unlike the one-argument overload below, this one forwards duration and initiative unchanged
     * and reports the CallEnd result to the callback.
     */
    fun stopCallAsync(orderID: String, duration: Int, initiative: Int, callBack: CallBack<CallEnd>) {
        launch {
            val result = HttpManager.getInstance().getService(TrtcService::class.java)
                .stopCallAsync(orderID, duration, initiative).await()
            HttpUtil.handleResult(result, callBack)
        }
    }

    /**
     * Fire-and-forget variant: it awaits the request but discards the response, so no success or
     * error reaches the caller.
     */
    fun stopCallAsync(send_uid: String) {
        launch {
            HttpManager.getInstance().getService(TrtcService::class.java)
                .stopCallAsync(send_uid).await()
        }
    }

    /**
     * play runs on the IO dispatcher, and a null player makes this a no-op.
     */
    fun playBeforeVideo(mediaPlayer: PlayerVideo?, beforeVideo: String) {
        launch {
            withContext(Dispatchers.IO) {
                mediaPlayer?.play(beforeVideo)
            }
        }
    }

    fun getUserDetail(mTargetId: String?, callBack: CallBack<UserDetail>) {
        launch {
            val result = HttpManager.getInstance().getService(HomeService::class.java)
                .getUserDetailAsync(mTargetId).await()
            HttpUtil.handleResult(result, callBack)
        }
    }

    fun attentionAsync(uid: String, callBack: CallBack<Boolean>) {
        launch {
            val result = HttpManager.getInstance().getService(FindService::class.java)
                .attentionAsync(uid).await()
            HttpUtil.handleResult(result, callBack)
        }
    }

    /**
     * Requests the list with an empty-string argument. Results reach only listData, and failures
     * are left to HttpUtil.handleResult's default handling.
     */
    private fun orderCompleteAsync() {
        launch {
            val response = HttpManager.getInstance().getService(OrderService::class.java)
                .getEvaluationListAsync("").await()
            HttpUtil.handleResult(response, CallBack.Builder<List<EvaluationItem>>({
                listData.value = it
            }))
        }
    }

    fun evaluationSendAsync(orderId: String?, res: String?, callBack: CallBack<String>) {
        launch {
            val result = HttpManager.getInstance().getService(OrderService::class.java)
                .evaluationSendAsync(orderId, res).await()
            HttpUtil.handleResult(result, callBack)
        }
    }

    /**
     * Always passes the fixed "00" argument, whatever the calling screen is.
     */
    fun getOrderHowMoneyAsync(callBack: CallBack<SocialPhotoBean>) {
        launch {
            val result = HttpManager.getInstance().getService(OrderService::class.java)
                .getOrderMoneyInfoAsync("00").await()
            HttpUtil.handleResult(result, callBack)
        }
    }

    /**
     * sign defaults to null and comes last, so callers can omit it. It is forwarded to the service
     * as given.
     */
    fun getWeChatQQAsync(mTargetId: String?, callBack: CallBack<WeChatQQ>, sign: String? = null) {
        launch {
            val result = HttpManager.getInstance().getService(MessageService::class.java)
                .getWeChatQQAsync(mTargetId, sign).await()
            HttpUtil.handleResult(result, callBack)
        }
    }
}
