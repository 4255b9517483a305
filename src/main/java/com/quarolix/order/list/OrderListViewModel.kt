/*
 * Drives an order-list screen by fetching the order list for a status code into observable state.
 * It also wraps single order actions (accept, sign in, complete, cancel, call signature, immediate
 * start) as coroutines that each await one service call and pass the result to
 * HttpUtil.handleResult. The public getOrderList gates status -4 behind a location permission
 * request, then delegates to the private overload, which picks the endpoint and posts into
 * myOrder. The action methods share no state and report only through the CallBack they are given.
 */
package com.quarolix.order.list

import android.content.Context
import android.content.DialogInterface

import androidx.lifecycle.MutableLiveData

import com.quarolix.base.api.OrderService
import com.quarolix.base.api.PayService
import com.quarolix.base.api.TrtcService
import com.quarolix.base.bean.order.OrderGoingNewBean
import com.quarolix.base.bean.order.OrderList
import com.quarolix.base.bean.pay.PaySure
import com.quarolix.base.bean.trtc.UserSig
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil
import com.quarolix.base.ui.vm.SafetyVerifyViewModel
import com.quarolix.base.utils.DialogUtil
import com.quarolix.base.utils.PermissionHelper

import kotlinx.coroutines.launch

class OrderListViewModel : SafetyVerifyViewModel() {

    /**
     * 我的订单信息
     */
    val myOrder = MutableLiveData<OrderList>()

    /**
     * 是否需要请求定位权限，请求一次后置为false，点击“立即允许”时重新置为true
     */
    var isFirst = true



    fun getOrderList(context: Context?, page: Int, status: Int) {
        // Only status -4 asks for location, and only while isFirst holds. Clearing it before the
        // request means later calls, including reloads, go straight to the fetch until the
        // dialog's positive button sets it again.
        if (status == -4 && isFirst) {
            isFirst = false
            PermissionHelper.requestLocation({
                getOrderList(page, status)
            }, {
                // The second callback shows a dialog. Its positive button restores isFirst and
                // re-enters this method, so the permission request runs again; context may be null
                // and is passed on as is.
                DialogUtil.showAlertDialog(context, "提示",
                        "您当前没有允许使用定位仅限，无法查看订单~", "立即允许",
                        "放弃赚钱",
                        listener = object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface, i: Int) {
                                if (i == DialogInterface.BUTTON_POSITIVE) {
                                    isFirst = true
                                    getOrderList(context, page, status)
                                }
                            }
                        })
            })
        } else {
            getOrderList(page, status)
        }
    }

    private fun getOrderList(page: Int, status: Int) {
        launch {
            val service = HttpManager.getInstance().getService(OrderService::class.java)
            // Endpoint choice by status: 0 or more uses the main list with status, -1 uses the run
            // list with page only, and any other negative value such as -4 uses the invite list.
            val result = when {
                status >= 0 -> service.getOrderListAsync(page, status).await()
                status != -1 -> service.getOrderInviteListAsync(page, status).await()
                else -> service.getOrderRunListAsync(page).await()
            }
            HttpUtil.handleResult(result, CallBack.Builder({
                myOrder.value = it
            }, {
                // On failure myOrder is set to null, so observers see no data instead of the
                // previously loaded list.
                myOrder.value = null
            }))
        }
    }


    /**
     * 当前进行中，和新通告数量
     */
    fun orderGoingCountAndNewCount(callBack: CallBack<OrderGoingNewBean>) {
        launch {
            val result = HttpManager.getInstance().getService(OrderService::class.java).getOrderGoingAndNewAsync().await()
            HttpUtil.handleResult(result, callBack)
        }
    }

    /**
     * 接单
     */
    fun acceptOrderAsync(order_id: String?, callBack: CallBack<String>) {
        launch {
            val result = HttpManager.getInstance().getService(OrderService::class.java).acceptOrderAsync(order_id).await()
            HttpUtil.handleResult(result, callBack)
        }
    }

    /**
     * 签到
     */
    fun signAsync(order_id: String?, sign_address: String?, lat_lon: String?, callBack: CallBack<Any>) {
        launch {
            val result = HttpManager.getInstance().getService(OrderService::class.java)
                    .signAsync(order_id, sign_address, lat_lon).await()
            HttpUtil.handleResult(result, callBack)
        }
    }

    /**
     * 确认完成
     */
    fun orderCompleteAsync(order_id: String?, callBack: CallBack<Any>) {
        launch {
            val result = HttpManager.getInstance().getService(OrderService::class.java).orderCompleteAsync(order_id).await()
            HttpUtil.handleResult(result, callBack)
        }
    }

    /**
     * 取消订单
     */
    fun cancelOrder(orderId: String?, isCall: Int, callBack: CallBack<Any>) {
        launch {
            val result = HttpManager.getInstance().getService(OrderService::class.java).orderCancelAsync(orderId, isCall).await()
            HttpUtil.handleResult(result, callBack)
        }
    }


    /**
     * trtc接口,sign为签名
     */
    fun getUserSigAsync(otherUid: String?, orderId: String? = "", callBack: CallBack<UserSig>, sign: String? = null) {
        launch {
            // sign defaults to null and is forwarded unchanged together with otherUid and orderId.
            HttpUtil.handleResult(HttpManager.getInstance().getService(TrtcService::class.java)
                    .getUserSigAsync(otherUid, orderId, sign).await(), callBack)
        }
    }

    /**
     * 即时开始模式
     */
    fun immediatelyAsync(orderId: String?, callBack: CallBack<PaySure>) {
        // A null orderId returns without any request, so callBack is never invoked in that case.
        if (orderId != null) {
            launch {
                HttpUtil.handleResult(HttpManager.getInstance().getService(PayService::class.java)
                        .immediatelyAsync(orderId).await(), callBack)
            }
        }
    }


}
