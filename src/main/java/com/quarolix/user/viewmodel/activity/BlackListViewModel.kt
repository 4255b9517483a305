/*
 * Loads the user's block list into observable LiveData and asks the server to remove one entry.
 * Each call runs in a coroutine started by BaseViewModel's launch, awaits the UserService
 * response, then passes it to HttpUtil.handleResult with a CallBack.
 */
package com.quarolix.user.viewmodel.activity

import androidx.lifecycle.MutableLiveData

import com.quarolix.base.api.UserService
import com.quarolix.base.bean.user.UserDetail
import com.quarolix.base.mv.mvvm.BaseViewModel
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil

import kotlinx.coroutines.launch

class BlackListViewModel : BaseViewModel() {
    /**
     * Observers get the latest list; it stays unset until the first successful load, since only
     * onSuccess writes it.
     */
    val blackList: MutableLiveData<ArrayList<UserDetail>> = MutableLiveData()

    //黑名单列表
    fun myBlackListAsync() {
        launch {
            HttpManager.getInstance().getService(UserService::class.java)
                .myBlackListAsync(System.currentTimeMillis()).await().apply {
                    HttpUtil.handleResult(this, object : CallBack<ArrayList<UserDetail>>() {
                        override fun onSuccess(data: ArrayList<UserDetail>) {
                            blackList.value = data
                        }
                    })
                }
        }
    }

    //删除黑名单
    fun blackDelAsync(block_id: String, callBack: CallBack<Any>) {
        launch {
            HttpManager.getInstance().getService(UserService::class.java)
                .blackDelAsync(block_id).await().apply {
                    // The outcome reaches only callBack; blackList keeps its old contents, so
                    // callers reload through myBlackListAsync to see the removal.
                    HttpUtil.handleResult(this, callBack)
                }
        }
    }

}
