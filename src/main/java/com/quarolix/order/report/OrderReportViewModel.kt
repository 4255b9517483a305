/*
 * Sends order reports and reads or updates pricing and contact data for the report screen. Each
 * method uses launch from SafetyVerifyViewModel to start a coroutine. In it, the method gets a
 * service from HttpManager, awaits the response and passes it to handleResult. Every method except
 * report submission forwards the result to a CallBack supplied by the caller. The methods share no
 * state, so they can be called in any order.
 */
package com.quarolix.order.report

import com.google.gson.JsonObject
import com.blankj.utilcode.util.ToastUtils
import com.quarolix.base.api.HomeService
import com.quarolix.base.api.MessageService
import com.quarolix.base.api.OrderService
import com.quarolix.base.api.UserService
import com.quarolix.base.bean.message.SocialPhotoBean
import com.quarolix.base.bean.message.WeChatQQ
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil.handleResult
import com.quarolix.base.ui.vm.SafetyVerifyViewModel
import kotlinx.coroutines.launch

class OrderReportViewModel : SafetyVerifyViewModel() {
    /**
     * 提交举报
     */
    fun sendReportOrderAsync(
        orderId: String,
        reportTexts: String,
        reportImgs: String? = "",
        reportInfo: String,
        reportType: String
    ) {
        launch {
            // The service takes reportType third, before reportImgs and reportInfo, so the
            // argument order here differs from this method's parameters.
            val result = HttpManager.getInstance().getService(OrderService::class.java)
                .sendReportOrderAsync(orderId, reportTexts, reportType, reportImgs, reportInfo).await()
            // Only the first builder argument is supplied, and it ignores the result value and
            // just shows a toast.
            result.handleResult(CallBack.Builder<Any>({
                ToastUtils.showShort("举报提交成功，客服正在受理!")
            }))
        }
    }

    fun getOrderHowMoneyAsync(callBack: CallBack<SocialPhotoBean>) {
        launch {
            HttpManager.getInstance().getService(OrderService::class.java).getOrderMoneyInfoAsync("00")
                .await().handleResult(callBack)
        }
    }

    fun getSocialAndPhotoMoney(callBack: CallBack<SocialPhotoBean>) {
        launch {
            HttpManager.getInstance().getService(HomeService::class.java).getSocialAndPhotoMoney("00")
                .await().handleResult(callBack)
        }
    }


    /**
     * sign defaults to null and is passed through unchanged with mTargetId.
     */
    fun getWeChatQQAsync(mTargetId: String?, callBack: CallBack<WeChatQQ>, sign: String? = null) {
        launch {
            HttpManager.getInstance().getService(MessageService::class.java).getWeChatQQAsync(mTargetId, sign)
                .await().handleResult(callBack)
        }

    }

    fun updateSocialAndPhotoMoney(money: String, callBack: CallBack<String>) {
        launch {
            // Builds the request body as a JSON string with Gson, and money is stored as a string.
            // For example, money "30" gives {"social_money":"30"}.
            HttpManager.getInstance().getService(HomeService::class.java).UpdateSocialAndPhotoMoney(JsonObject().apply {
                addProperty("social_money",money)
            }.toString()).await().handleResult(callBack)
        }
    }

    fun save(data: String, callBack: CallBack<Any>) {
        launch {
            // data is sent unchanged, so the caller must format it before calling.
            HttpManager.getInstance().getService(UserService::class.java).upUserDataAsync(data)
                .await().handleResult(callBack)
        }
    }
}
