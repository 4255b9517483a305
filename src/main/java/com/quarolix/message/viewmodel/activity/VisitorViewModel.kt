/*
 * Fetches a page of the user's visitors over HTTP in a coroutine and exposes it through LiveData,
 * starting with one request as soon as the view model is created.
 */
package com.quarolix.message.viewmodel.activity

import androidx.lifecycle.MutableLiveData

import com.quarolix.base.api.UserService
import com.quarolix.base.bean.user.VisitorList
import com.quarolix.base.mv.mvvm.BaseViewModel
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil

import kotlinx.coroutines.launch

class VisitorViewModel : BaseViewModel() {
    val visitorList = MutableLiveData<VisitorList>()

    init {
        // The first request uses the default page of 1.
        getVisitorList()
    }

    fun getVisitorList(page: Int = 1) {
        launch {
            // The response is awaited before handleResult is called, and each stored result
            // replaces the current value of visitorList.
            HttpUtil.handleResult(
                    HttpManager.getInstance().getService<UserService>(UserService::class.java).myVisitorAsync(page).await(),
                    CallBack.Builder<VisitorList>({
                        visitorList.value = it
                    }))
        }

    }

}
