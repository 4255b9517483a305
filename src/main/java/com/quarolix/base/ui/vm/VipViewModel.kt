/*
 * Sends two membership calls through PayService. One loads the VIP item list into vipItems, and
 * the other submits a purchase whose result goes to the caller's callback. Each call launches in
 * the inherited coroutine scope, awaits the service's deferred response, and passes it to
 * HttpUtil.handleResult.
 */
package com.quarolix.base.ui.vm

import androidx.lifecycle.MutableLiveData
import com.quarolix.base.api.PayService
import com.quarolix.base.bean.pay.PaySure
import com.quarolix.base.bean.pay.VipItem
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil
import kotlinx.coroutines.launch

class VipViewModel : SafetyVerifyViewModel() {

    val vipItems = MutableLiveData<List<VipItem>>()


    //获取会员列表
    fun mberCenterAsync() {
        launch {
            val get = HttpManager.getInstance().getService(PayService::class.java)
                .mberCenterAsync().await()
            // Only a success handler is given, and it replaces vipItems with the returned list.
            HttpUtil.handleResult(get, CallBack.Builder<ArrayList<VipItem>>({ vipItems.setValue(it) }))

        }
    }


//开通VIP
    fun buyVipAsync(
        vip_id: String,
        callBack: CallBack<PaySure>,
        sign: String? = null,
        byUserId: String? = null
    ) {
        // sign and byUserId are passed to the service unchanged, including when they are null.
        launch {
            val get = HttpManager.getInstance().getService(PayService::class.java)
                .buyVipAsync(vip_id, sign, byUserId).await()
            HttpUtil.handleResult(get, callBack)

        }
    }



}
