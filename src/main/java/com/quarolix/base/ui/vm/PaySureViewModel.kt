/*
 * Runs two payment-order lookups, each in a coroutine started with launch, which awaits one
 * network call from a service obtained through HttpManager and passes the response to
 * HttpUtil.handleResult. Results reach the caller only through the supplied CallBack, so neither
 * method returns a value.
 */
package com.quarolix.base.ui.vm

import com.quarolix.base.api.PayService
import com.quarolix.base.api.HomeService
import com.quarolix.base.bean.user.CheckOrder
import com.quarolix.base.mv.mvvm.BaseViewModel
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil
import kotlinx.coroutines.launch

/**
 *Desc: 下单Viewmodel
 */
class PaySureViewModel : BaseViewModel() {

    fun paySearchAsync(orderNo: String, callBack: CallBack<Int>) {
        launch {
            val get = HttpManager.getInstance(). getService(PayService::class.java)
                .paySearchAsync(orderNo)
                .await()
            HttpUtil.handleResult(get, callBack)
        }
    }

    /**
     * order_no and tel may be null and are forwarded unchanged, so any null handling is left to
     * HomeService.
     */
    fun getPayOrderStatus(order_no: String?, tel: String?, callBack: CallBack<CheckOrder>) {
        launch {
            val buyTourAddr = HttpManager.getInstance().getService(HomeService::class.java)
                .getPayOrderStatus(order_no, tel)
                .await()
            HttpUtil.handleResult(buyTourAddr, callBack)
        }
    }
}
