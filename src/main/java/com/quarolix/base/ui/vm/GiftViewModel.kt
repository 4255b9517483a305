/*
 * Loads the gift catalogue into observable state and sends a gift. Each call awaits a
 * MessageService request inside launch and hands the response to HttpUtil.handleResult. Listing
 * results land in giftList, while send results go to the caller's callback.
 */
package com.quarolix.base.ui.vm

import androidx.lifecycle.MutableLiveData
import com.quarolix.base.api.MessageService
import com.quarolix.base.bean.message.GiftList
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil
import kotlinx.coroutines.launch

/**
 * desc   : 礼物视图模型
 */
open class GiftViewModel : SafetyVerifyViewModel() {

    //礼物列表
    val giftList = MutableLiveData<GiftList>()


    /**
     *获取礼物列表
     */
    fun getGiftListAsync() {
        launch {
            val axios = HttpManager.getInstance().getService(MessageService::class.java)
                .getGiftListAsync().await()
            HttpUtil.handleResult(axios, CallBack.Builder<GiftList>({
                // Skips the assignment when the new list equals the current one, so observers are
                // not notified again for an unchanged list.
                if (giftList.value != it) giftList.value = it
            }))
        }
    }

    /**
     * 发送礼物
     */
    fun sendGiftAsync(
        gift_id: String,
        obj_uid: String,
        send_orderid: String,
        callBack: CallBack<GiftList>,
        pay_sign: String? = null
    ) {
        launch {
            // pay_sign defaults to null and is passed through as given.
            val axios = HttpManager.getInstance().getService(MessageService::class.java)
                .sendGiftAsync(
                    gift_id,
                    obj_uid,
                    send_orderid,
                    pay_sign
                ).await()
            // Nothing is stored here, so success and failure reach only the caller's callBack.
            HttpUtil.handleResult(axios, callBack)
        }
    }

}
