/*
 * A view model that sends find and order requests to the server, each in a coroutine started with
 * launch. Every method awaits its service call and passes the response to HttpUtil.handleResult.
 * Only getListData keeps a result, in listData. sendReportFind shows a toast on success, and the
 * other methods hand the outcome to the caller's CallBack.
 */
package com.quarolix.find.viewmodel.activity

import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.ToastUtils
import com.quarolix.base.api.FindService
import com.quarolix.base.api.OrderService
import com.quarolix.base.bean.BaseBean
import com.quarolix.base.bean.find.FindItem
import com.quarolix.base.bean.find.FindLike
import com.quarolix.base.mv.mvvm.BaseViewModel
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil
import kotlinx.coroutines.launch

class OtherFindViewModel : BaseViewModel() {
    /**
     * Holds the latest list from getListData and is set to null on either error path, so observers
     * must treat null as a failed load.
     */
    val listData = MutableLiveData<ArrayList<FindItem>>()

    fun getListData(page: Int, uid: String?) {
        launch {
            // A null uid selects myFindAsync(page); any non-null uid selects orderFindAsync(uid,
            // page). For example, getListData(2, "u1") asks for page 2 for "u1".
            val response = if (uid == null) {
                HttpManager.getInstance().getService(FindService::class.java).myFindAsync(page).await()
            } else {
                HttpManager.getInstance().getService(FindService::class.java).orderFindAsync(uid, page).await()
            }
            ////处理返回的Response
            HttpUtil.handleResult(response, object : CallBack<ArrayList<FindItem>>() {
                override fun onSuccess(data: ArrayList<FindItem>) {
                    listData.value = data
                }

                // Both onErr overloads run the base handling first and then publish null, so
                // observers learn of the failure whichever form the error takes.
                override fun onErr(errCode: Int, errorDesc: String) {
                    super.onErr(errCode, errorDesc)
                    listData.value = null
                }

                override fun onErr(errData: BaseBean<ArrayList<FindItem>>) {
                    super.onErr(errData)
                    listData.value = null
                }
            })

        }
    }

    /**
     * The view model keeps nothing from this call; the caller's callback alone sees success or
     * failure.
     */
    fun blockAsync(b_uid: String, callBack: CallBack<Any>) {
        launch {
            val async = HttpManager.getInstance().getService(FindService::class.java).blockAsync(b_uid).await()
            HttpUtil.handleResult(async, callBack)
        }
    }

    fun sendReportFind(findId: String, text: String) {
        launch {
            val response = HttpManager.getInstance().getService(FindService::class.java).sendReportFindAsync(findId, text, 0, "", "").await()
            // Only success is overridden here, so failures are left to CallBack's own onErr.
            HttpUtil.handleResult(response, object : CallBack<Any>() {
                override fun onSuccess(data: Any) {
                    ToastUtils.showShort("举报成功！")
                }
            })
        }
    }

    /**
     * 点赞
     */
    fun findLikeAsync(findId: String, callBack: CallBack<FindLike>) {
        launch {
            val response = HttpManager.getInstance().getService(FindService::class.java).findLikeAsync(findId).await()
            //处理返回的Response
            HttpUtil.handleResult(response, callBack)
        }
    }

    fun attentionAsync(uid: String, callBack: CallBack<Boolean>) {
        launch {
            val response = HttpManager.getInstance().getService(FindService::class.java).attentionAsync(uid).await()
            //处理返回的Response
            HttpUtil.handleResult(response, callBack)
        }
    }

    /**
     * 接单
     */
    fun acceptOrderAsync(order_id: String?, callBack: CallBack<String>) {
        launch {
            // A null order_id is passed through to the service unchanged.
            val response = HttpManager.getInstance().getService(OrderService::class.java).acceptOrderAsync(order_id).await()
            HttpUtil.handleResult(response, callBack)
        }
    }

    fun delFind(id: String, callBack: CallBack<Any>) {
        launch {
            val async = HttpManager.getInstance().getService(FindService::class.java).myFindAsync(id).await()
            HttpUtil.handleResult(async, callBack)
        }
    }

    fun cancelOrder(orderId: String?, isCall: Int, callBack: CallBack<Any>) {
        launch {
            // isCall is forwarded as is, along with orderId, and the result goes straight to the
            // caller's callback.
            val async = HttpManager.getInstance().getService(OrderService::class.java).orderCancelAsync(orderId, isCall).await()
            HttpUtil.handleResult(async, callBack)
        }
    }

}
