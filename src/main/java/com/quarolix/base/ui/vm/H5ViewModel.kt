/*
 * Fetches a URL from UserService for the given log value and publishes it through url for
 * observers.
 */
package com.quarolix.base.ui.vm

import androidx.lifecycle.MutableLiveData
import com.quarolix.base.api.UserService
import com.quarolix.base.mv.mvvm.BaseViewModel
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil
import kotlinx.coroutines.launch

class H5ViewModel : BaseViewModel() {

    val url = MutableLiveData<String>()


    fun getUrl(log: Int) {
        launch {
            val axios = HttpManager.getInstance().getService(UserService::class.java)
                .getUrlAsync(log).await()
            // Only onSuccess is overridden, so other outcomes leave url unchanged.
            HttpUtil.handleResult(axios, object : CallBack<String>() {
                override fun onSuccess(data: String) {
                    url.value = data
                }

            })
        }
    }
}
