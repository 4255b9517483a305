/*
 * Loads a list of evaluation items once, when the model is created, and publishes it through
 * listData; it also submits an evaluation for an order. Both requests run inside launch on the
 * base view model, await the service call, and pass the response to HttpUtil.handleResult. The
 * load result goes into listData, while the submit result goes to the caller's callback.
 */
package com.quarolix.order.list

import androidx.lifecycle.MutableLiveData
import com.quarolix.base.api.OrderService
import com.quarolix.base.bean.user.EvaluationItem
import com.quarolix.base.mv.mvvm.BaseViewModel
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil
import kotlinx.coroutines.launch

class OrderEvaluationModel : BaseViewModel() {

    val listData = MutableLiveData<List<EvaluationItem>>()

    init {
        // Calling the load from init means each new instance fetches once, and observers of
        // listData get the list when the request finishes.
        orderCompleteAsync()
    }

    private fun orderCompleteAsync() {
        launch {
            val response = HttpManager.getInstance().getService(OrderService::class.java)
                    .getEvaluationListAsync("").await()

            HttpUtil.handleResult(response, CallBack.Builder({ res ->
                listData.value = res
            }))
        }
    }


    /**
     * orderId and res are passed to the service unchanged, nulls included, and handleResult
     * reports the outcome to callBack.
     */
    fun evaluationSendAsync(orderId:String?,res: String?, callBack: CallBack<String>) {
        launch {
            val response = HttpManager.getInstance().getService(OrderService::class.java)
                    .evaluationSendAsync(orderId,res).await()

            HttpUtil.handleResult(response, callBack)
        }
    }
}
