/*
 * Loads the followed-user list into observable state and sends follow requests for a uid. Each
 * method launches a coroutine, awaits a request from an HttpManager service, and passes the result
 * to HttpUtil.handleResult with a CallBack.
 */
package com.quarolix.user.viewmodel.activity

import androidx.lifecycle.MutableLiveData
import com.quarolix.base.api.FindService
import com.quarolix.base.api.UserService
import com.quarolix.base.bean.user.UserDetail
import com.quarolix.base.mv.mvvm.BaseViewModel
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil
import kotlinx.coroutines.launch

class MyAttentionViewModel : BaseViewModel() {

    /**
     * Unset until the first successful load, after which each success replaces the whole list.
     */
    val addentionList = MutableLiveData<ArrayList<UserDetail>>()

    fun myAttentionListAsync() {
        launch {
            val params = HttpManager.getInstance().getService(UserService::class.java).myAttentionListAsync().await()
            HttpUtil.handleResult(params, CallBack
                .Builder<ArrayList<UserDetail>>({ addentionList.value = it })
            )
        }
    }

    /**
     * The outcome goes to the caller's callBack instead of LiveData, so the screen decides how to
     * react.
     */
    fun attentionAsync(uid: String, callBack: CallBack<Boolean>) {
        launch {
            val params = HttpManager.getInstance().getService(FindService::class.java).attentionAsync(uid).await()
            HttpUtil.handleResult(params, callBack)
        }
    }

}
