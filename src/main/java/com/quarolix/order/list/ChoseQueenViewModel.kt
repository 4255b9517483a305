/*
 * Runs the order-list requests for choosing an applicant. Each method launches a coroutine, awaits
 * a deferred request from a service that HttpManager supplies, and passes the response to
 * HttpUtil.handleResult. The apply list is published through applyListData. Cancel, confirm and
 * user-sig results go only to the callbacks the caller passes in.
 */
package com.quarolix.order.list

import androidx.lifecycle.MutableLiveData
import com.quarolix.base.api.OrderService
import com.quarolix.base.api.TrtcService
import com.quarolix.base.bean.order.ConfirmOrder
import com.quarolix.base.bean.trtc.UserSig
import com.quarolix.base.bean.user.ApplyList
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil
import com.quarolix.base.ui.vm.SafetyVerifyViewModel
import kotlinx.coroutines.launch

class ChoseQueenViewModel : SafetyVerifyViewModel() {

    val applyListData = MutableLiveData<ApplyList?>()

    /**
     * A success replaces applyListData. On failure, code 119 hands its payload to callBack and
     * leaves the LiveData unchanged.
     */
    fun getApplyList(page: Int, orderId: String?, sign: String? = null, callBack: ((ApplyList) -> Unit)? = null) {
        launch {
            val await = HttpManager.getInstance().getService(OrderService::class.java).getApplyListAsync(page, orderId, sign).await()
            HttpUtil.handleResult(
                await, CallBack.Builder<ApplyList>({
                    applyListData.value = it
                }, {
                    if (it?.code == 119) {
                        it.data?.let { data -> callBack?.invoke(data) }

                    } else if (it?.code == 333) {
                        // code 333 leaves the current list untouched
                    } else {
                        // Any other failure code clears the list to null. So does a null response,
                        // because its code is read as null.
                        applyListData.value = null
                    }

                })
            )
        }
    }

    /**
     * 取消订单
     */
    fun cancelOrder(orderId: String?, isCall: Int, callBack: CallBack<Any>) {
        launch {
            val await = HttpManager.getInstance().getService(OrderService::class.java).orderCancelAsync(orderId, isCall).await()
            HttpUtil.handleResult(await, callBack)
        }
    }


    /**
     * 确认订单
     */
    fun confirmOrder(orderId: String?, confirm_uid: String, callBack: CallBack<ConfirmOrder>, sign: String? = null) {
        launch {
            val await = HttpManager.getInstance().getService(OrderService::class.java).confirmOrder(orderId, confirm_uid, sign).await()
            HttpUtil.handleResult(await, callBack)
        }
    }

    /**
     * 获取trtc usersig
     */
    fun getUserSigAsync(otherUid: String?, orderId: String?, callBack: CallBack<UserSig>, sign: String? = null) {
        launch {
            val await = HttpManager.getInstance().getService(TrtcService::class.java).getUserSigAsync(otherUid, orderId, sign).await()
            HttpUtil.handleResult(await, callBack)
        }
    }

}
