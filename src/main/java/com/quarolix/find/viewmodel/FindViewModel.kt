/*
 * Sends the find screen's network requests, plus order and red-bag requests, each in its own
 * coroutine started with launch. Every method gets a service from the HttpManager singleton,
 * awaits the deferred response and passes it to handleResult. The feed and red-bag requests store
 * their results in LiveData fields, while the block, like, follow, order-accept and cancel
 * requests hand results to a callback supplied by the caller. getListData reads the filter
 * LiveData when it is called, so filter must be set before the request that should use it.
 */
package com.quarolix.find.viewmodel

import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.ToastUtils
import com.quarolix.base.api.FindService
import com.quarolix.base.api.OrderService
import com.quarolix.base.api.UserService
import com.quarolix.base.bean.find.FindItem
import com.quarolix.base.bean.find.FindLike
import com.quarolix.base.bean.home.Filter
import com.quarolix.base.bean.user.RedBagList
import com.quarolix.base.mv.mvvm.BaseViewModel
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil.handleResult
import kotlinx.coroutines.launch

class FindViewModel : BaseViewModel() {
    /**
     * Pairs a page of feed items with the options value that requested it.
     */
    data class FindListData(
        var options:Int,
        var listData:ArrayList<FindItem>
    )
    val listData = MutableLiveData<FindListData>()
    /**
     * Starts with a default Filter, so getListData reads real values unless null is assigned
     * later.
     */
    val filter = MutableLiveData<Filter>().apply { value = Filter() }

    //读取红包领取列表
    val redBagList = MutableLiveData<RedBagList>()

    /**
     * For example, options 0 sends is_focus 1 and options 1 sends is_focus 0; any other value
     * passes through unchecked, so 2 sends -1.
     */
    fun getListData(page:String, options:Int=0){
        launch {
            // city and age fall back to an empty string when the filter or the field is null,
            // while sex, is_play, is_real and is_newuser are sent as null.
            HttpManager.getInstance().getService(FindService::class.java)
                .findListAsync(
                    page = page,
                    sex = filter.value?.sex,
                    city = filter.value?.city ?: "",
                    age = filter.value?.age ?: "",
                    is_play = filter.value?.is_play,
                    is_real = filter.value?.is_real,
                    is_newuser = filter.value?.is_newuser,
                    // the service takes the inverse of options
                    is_focus = 1 - options
                )
                .await()
                .handleResult(
                    CallBack.Builder<ArrayList<FindItem>>({
                        // Echoing options back lets whoever observes listData tell which options
                        // value produced this page.
                        listData.value =
                            FindListData(
                                options = options,
                                listData = it
                            )
                    })
                )
        }
    }

    /**
     * Changes no local state; the result goes only to the caller's callback.
     */
    fun blockAsync(b_uid:String ,callBack: CallBack<Any>){
        launch {
            HttpManager.getInstance().getService(FindService::class.java)
                .blockAsync(b_uid)
                .await()
                .handleResult(callBack)
        }
    }

    /**
     * The report type is fixed at 0, with an empty image and info, and only success is handled
     * here, by showing a toast.
     */
    fun sendReportFind(findId:String,text:String){
        launch {
            HttpManager.getInstance().getService(FindService::class.java)
                .sendReportFindAsync(findId = findId,report_text = text,report_type = 0,report_img="",report_info = "")
                .await()
                .handleResult(
                    object : CallBack<Any>() {
                        override fun onSuccess(data: Any) {
                            ToastUtils.showShort("举报成功！")
                        }
                    }
                )
        }
    }

    fun findLikeAsync(findId:String,callBack: CallBack<FindLike>){
        launch {
            HttpManager.getInstance().getService(FindService::class.java)
                .findLikeAsync(findId = findId)
                .await()
                .handleResult(callBack)
        }
    }

    fun attentionAsync(uid:String,callBack: CallBack<Boolean>){

        launch {
            HttpManager.getInstance().getService(FindService::class.java)
                .attentionAsync(uid)
                .await()
                .handleResult(callBack)
        }
    }

    /**
     * A null order_id is forwarded unchecked to the service.
     */
    fun acceptOrderAsync(order_id: String?, callBack: CallBack<String>){
        launch {
            HttpManager.getInstance()
                .getService(OrderService::class.java)
                .acceptOrderAsync(order_id)
                .await()
                .handleResult(callBack)
        }

    }

    /**
     * isCall is forwarded unchanged to orderCancelAsync.
     */
    fun cancelOrder(orderId:String?,isCall:Int,callBack: CallBack<Any>){
        launch {
            HttpManager.getInstance()
                .getService(OrderService::class.java)
                .orderCancelAsync(orderId, isCall)
                .await()
                .handleResult(callBack)
        }
    }
    //用户红包
    fun redshowlistAsync()
    {
        // The parsed RedBagList replaces the value of the redBagList LiveData.
        launch {
            HttpManager.getInstance()
                .getService(UserService::class.java)
                .redshowlistAsync()
                .await()
                .handleResult(
                    CallBack.Builder<RedBagList>({ data ->
                        redBagList.value = data
                    })
                )
        }

    }
}
