/*
 * Loads one page of orders and publishes it through myOrder. The status argument picks the
 * endpoint, and the response goes through HttpUtil.handleResult. On success the LiveData holds the
 * returned OrderList; on either kind of error it holds null. Observers therefore see null for a
 * failed load and must treat it separately from an empty list.
 */
package com.quarolix.www.com.ui.tourists

import androidx.lifecycle.MutableLiveData

import com.quarolix.base.api.OrderService
import com.quarolix.base.bean.BaseBean
import com.quarolix.base.bean.order.OrderList
import com.quarolix.base.mv.mvvm.BaseViewModel
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil

import kotlinx.coroutines.launch

class TouristsViewModel : BaseViewModel() {
    val myOrder = MutableLiveData<OrderList?>()

    /**
     * 获取订单列表
     */
    fun getOrderList(page: Int, status: Int) {
        // Each call starts a new coroutine, so overlapping calls can finish in any order, and the
        // last one to finish sets myOrder.
        launch {
            // Status -1 calls the run list, which takes no status. Any other negative value, such
            // as -2, calls the invite list with that status. Zero and above call the general order
            // list.
            val result = when {
                status < 0 -> {
                    when (status) {
                        -1 -> {
                            HttpManager.getInstance()
                                .getService(OrderService::class.java)
                                .getOrderRunListAsync(page)
                                .await()
                        }
                        else -> {
                            HttpManager.getInstance()
                                .getService(OrderService::class.java)
                                .getOrderInviteListAsync(page, status)
                                .await()
                        }
                    }

                }
                else -> {
                    HttpManager.getInstance()
                        .getService(OrderService::class.java)
                        .getOrderListAsync(page, status)
                        .await()
                }
            }
            // handleResult sends the response to onSuccess or to one of the two onErr overloads.
            HttpUtil.handleResult(result, object : CallBack<OrderList>() {
                override fun onSuccess(data: OrderList) {
                    myOrder.value = data
                }

                override fun onErr(errCode: Int, errorDesc: String) {
                    super.onErr(errCode, errorDesc)
                    // Both error overloads call super first and then clear the LiveData, so a
                    // stale page is not left showing after a failed request.
                    myOrder.value = null
                }

                override fun onErr(errData: BaseBean<OrderList>) {
                    super.onErr(errData)
                    myOrder.value = null
                }
            })
        }
    }


}
