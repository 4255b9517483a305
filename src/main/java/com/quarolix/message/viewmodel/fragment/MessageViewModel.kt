package com.quarolix.message.viewmodel.fragment

import com.quarolix.base.api.OrderService
import com.quarolix.base.mv.mvvm.BaseViewModel
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil
import kotlinx.coroutines.launch

/**
 * View model of the conversation list (and the social price dialog).
 */
class MessageViewModel : BaseViewModel() {

    /**
     * Ids of the users with whom an order is running.
     */
    fun getOrderRelationList(callBack: CallBack<ArrayList<String>>) {
        launch {
            HttpUtil.handleResult(HttpManager.getInstance().getService(OrderService::class.java)
                .getOrderRelationAsync().await(), callBack)
        }
    }
}
