/*
 * Backs the order detail screen by wrapping order, pay, messaging and call endpoints in coroutine
 * launches. Each method gets its service from HttpManager, awaits the deferred response and passes
 * it with a callback to HttpUtil.handleResult, so results reach callers through callbacks or
 * LiveData rather than return values. On construction it fills themeListData from the disk cache
 * or, failing that, from the network. orderInfo is written only by getOrderDetail and
 * applyListData only by getApplyList, so those fields change only after those calls complete.
 */
package com.quarolix.order.detail

import android.content.DialogInterface
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.CacheDiskUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quarolix.base.api.MessageService
import com.quarolix.base.api.OrderService
import com.quarolix.base.api.PayService
import com.quarolix.base.api.TrtcService
import com.quarolix.base.bean.BaseBean
import com.quarolix.base.bean.message.WeChatQQ
import com.quarolix.base.bean.order.ConfirmOrder
import com.quarolix.base.bean.order.OrderList
import com.quarolix.base.bean.order.OrderPrice
import com.quarolix.base.bean.order.ThemeItem
import com.quarolix.base.bean.order.ThemeList
import com.quarolix.base.bean.pay.PaySure
import com.quarolix.base.bean.trtc.UserSig
import com.quarolix.base.bean.user.ApplyList
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil
import com.quarolix.base.ui.vm.SafetyVerifyViewModel
import com.quarolix.base.utils.DialogUtil
import kotlinx.coroutines.launch

class OrderDetailViewModel : SafetyVerifyViewModel() {

    /**
     * Written only by getOrderDetail, on success.
     */
    val orderInfo = MutableLiveData<OrderList>()
    /**
     * A plain nullable field, not LiveData, so nothing observes it. It holds the last successful
     * getApplyList result and is reset to null on errors other than codes 119 and 333, which leave
     * it as it was.
     */
    var applyListData: ApplyList? = null
    /**
     * Filled only from init, from the cache or the network. It stays unset if the network fetch
     * does not succeed, because only the success handlers write it.
     */
    val themeListData = MutableLiveData<ArrayList<ThemeItem>>()

    init {
        // Use the cached theme list if present, otherwise load it from the server
        try {
            // Opens the disk cache named http, capped at 1024L*1024*128 = 134,217,728 bytes and
            // 9999 entries, and reads the entry under the key themeList.
            val themeList = CacheDiskUtils.getInstance("http", 1024L * 1024 * 128, 9999)
                .getString("themeList")
            // A null or empty entry means nothing usable is cached, so the network branch runs
            // instead.
            if (!themeList.isNullOrEmpty()) {
                // Parsing runs synchronously in the constructor, so on a cache hit themeListData
                // already holds pro_list before any observer attaches.
                val result: ThemeList = Gson().fromJson<ThemeList>(
                    themeList,
                    object : TypeToken<ThemeList>() {}.type
                )
                themeListData.value = result.pro_list
            } else {
                launch {
                    val result = HttpManager.getInstance().getService(OrderService::class.java)
                        .getThemeListAsync().await()
                    result.run {
                        HttpUtil.handleResult(this, CallBack.Builder(onSuccessVal = {
                            themeListData.value = it.pro_list
                        }))
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception from opening, reading or parsing the cache lands here. It falls back
            // to the same network fetch as the empty-cache branch, so a malformed entry still
            // leads to a fetch.
            launch {
                val result = HttpManager.getInstance().getService(OrderService::class.java)
                    .getThemeListAsync().await()
                result.run {
                    HttpUtil.handleResult(this, CallBack.Builder(onSuccessVal = {
                        themeListData.value = it.pro_list
                    }))
                }
            }
        }
    }

    fun getApplyList(
        page: Int,
        orderId: String?,
        sign: String? = null,
        callBack: ((result: ApplyList?) -> Unit)? = null
    ) {
        // The result reaches the caller only through callBack and applyListData, and the error
        // branch decides what callBack receives.
        launch {
            val result = HttpManager.getInstance().getService(OrderService::class.java)
                .getApplyListAsync(page, orderId, sign)
                .await()
            result.run {
                HttpUtil.handleResult(this, CallBack.Builder(onSuccessVal = {
                    applyListData = it
                    callBack?.invoke(it)
                }, onErrVal = { errBean ->
                    if (errBean != null && errBean.code == 119) {
                        // For code 119, callBack still receives the error's data payload, which
                        // may be null, and applyListData keeps its previous value.
                        callBack?.invoke(errBean.data)
                    } else if (errBean != null && errBean.code == 333) {

                    } else {
                        applyListData = null
                    }
                }))
            }
        }
    }

    fun confirmOrder(
        orderId: String?,
        confirm_uid: String,
        callBack: CallBack<ConfirmOrder>,
        sign: String? = null
    ) {
        // No ViewModel state changes here. Success and failure both go to the caller's callBack,
        // and sign is forwarded as given, null by default.
        launch {
            val result = HttpManager.getInstance().getService(OrderService::class.java)
                .confirmOrder(orderId, confirm_uid, sign)
                .await()
            result.run {
                HttpUtil.handleResult(this, callBack)
            }
        }

    }


    //订单详情
    fun getOrderDetail(orderId: String, context: AppCompatActivity? = null) {
        launch {
            val result = HttpManager.getInstance().getService(OrderService::class.java)
                .getOrderDetailAsync(orderId)
                .await()
            result.run {
                HttpUtil.handleResult(this, object : CallBack<OrderList>() {
                    override fun onSuccess(data: OrderList) {
                        orderInfo.value = data
                    }

                    // On failure the server message is shown in an alert, and dismissing it
                    // finishes the passed activity. With no context, finish is skipped by the safe
                    // call.
                    override fun onErr(errData: BaseBean<OrderList>) {
                        DialogUtil.showAlertDialog(
                            context, "提示", errData.message,
                            "返回", dismissListener = DialogInterface.OnDismissListener {
                                context?.finish()
                            }
                        )
                    }
                })
            }
        }
    }

    //发起延长
    /** Loads the order once and hands it to callBack, without touching orderInfo. */
    fun getOrderInfo(orderId: String, callBack: (OrderList) -> Unit) {
        // The lambda becomes the success handler of a CallBack.Builder, so callBack runs only with
        // a loaded OrderList.
        launch {
            HttpManager.getInstance().getService(OrderService::class.java)
                .getOrderDetailAsync(orderId)
                .await().run {
                    HttpUtil.handleResult(this, CallBack.Builder(callBack))
                }
        }
    }

    fun orderContinue(
        orderid: String?,
        pro_id: String,
        add_time: Int,
        priceId: String,
        callBack: CallBack<PaySure>,
        sign: String? = null
    ) {
        // All arguments are forwarded unchanged, including add_time as an Int, and the PaySure
        // result goes straight to callBack.
        launch {
            val result = HttpManager.getInstance().getService(OrderService::class.java)
                .orderContinueAsync(orderid, pro_id, add_time, priceId, sign)
                .await()
            result.run {
                HttpUtil.handleResult(this, callBack)
            }
        }
    }

    //取消订单
    fun cancelOrder(orderId: String?, isCall: Int, callBack: CallBack<Any>) {
        // isCall is passed through to the cancel endpoint as an Int, and the outcome is reported
        // only through callBack.
        launch {
            HttpManager.getInstance().getService(OrderService::class.java)
                .orderCancelAsync(orderId, isCall)
                .await().run {
                    HttpUtil.handleResult(this, callBack)
                }
        }
    }

    //获取价格列表
    fun proPriceListAsync(
        pro_type: Int,
        pro_id: String? = null,
        pro_length: Int? = null,
        is_drink: Int? = null,
        callBack: CallBack<Array<OrderPrice>>
    ) {
        // Optional filters default to null and are forwarded as null. The price array or the error
        // is delivered to callBack.
        launch {
            HttpManager.getInstance().getService(OrderService::class.java)
                .proPriceListAsync(pro_type, pro_id, pro_length, is_drink)
                .await().run {
                    HttpUtil.handleResult(this, callBack)
                }
        }
    }

    //改单
    fun changeOrder(orderid: String?, start_time: String?, callBack: CallBack<Any>) {
        // start_time is sent as given, with no parsing or validation on this side.
        launch {
            HttpManager.getInstance().getService(OrderService::class.java)
                .orderChangeAsync(orderid, start_time)
                .await().run {
                    HttpUtil.handleResult(this, callBack)
                }
        }
    }

    //接单
    fun acceptOrderAsync(order_id: String?, callBack: CallBack<String>) {
        // The accept result, typed as a String, goes to callBack untouched.
        launch {
            HttpManager.getInstance().getService(OrderService::class.java)
                .acceptOrderAsync(order_id)
                .await().run {
                    HttpUtil.handleResult(this, callBack)
                }
        }
    }

    //到达签到
    fun signAsync(
        order_id: String?,
        sign_address: String?,
        lat_lon: String?,
        callBack: CallBack<Any>
    ) {
        // sign_address and lat_lon are sent exactly as the caller supplies them, and no location
        // is read here.
        launch {
            HttpManager.getInstance().getService(OrderService::class.java)
                .signAsync(order_id, sign_address, lat_lon)
                .await().run {
                    HttpUtil.handleResult(this, callBack)
                }
        }
    }

    //完成服务
    fun orderCompleteAsync(order_id: String?, callBack: CallBack<Any>) {
        // No local state changes on completion, so any refresh of orderInfo must come from a
        // separate getOrderDetail call.
        launch {
            HttpManager.getInstance().getService(OrderService::class.java)
                .orderCompleteAsync(order_id)
                .await().run {
                    HttpUtil.handleResult(this, callBack)
                }
        }
    }

    /**
     * Calls TrtcService rather than OrderService. orderId defaults to an empty string rather than
     * null, so the endpoint receives an empty value when it is omitted.
     */
    fun getUserSigAsync(
        otherUid: String?,
        orderId: String? = "",
        callBack: CallBack<UserSig>,
        sign: String? = null
    ) {
        launch {
            HttpManager.getInstance().getService(TrtcService::class.java)
                .getUserSigAsync(otherUid, orderId, sign)
                .await().run {
                    HttpUtil.handleResult(this, callBack)
                }
        }
    }

    //获取微信/QQ
    fun getWeChatQQAsync(mTargetId: String?, callBack: CallBack<WeChatQQ>, sign: String? = null) {
        // The third argument is the constant 1, sent on every call after the target id and sign.
        launch {
            HttpManager.getInstance().getService(MessageService::class.java)
                .getWeChatQQAsync(mTargetId, sign, 1)
                .await().run {
                    HttpUtil.handleResult(this, callBack)
                }
        }
    }

    //发起沟通
    fun immediatelyAsync(orderId: String?, callBack: CallBack<PaySure>) {
        // A null orderId launches nothing, so callBack is never invoked in that case.
        orderId?.let {
            launch {
                HttpManager.getInstance().getService(PayService::class.java)
                    .immediatelyAsync(it)
                    .await().run {
                        HttpUtil.handleResult(this, callBack)
                    }
            }
        }
    }
}
