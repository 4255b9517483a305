/*
 * Fetches the city list from HomeService, filtered by an optional keyword, and publishes it
 * through cityListBean for the activity to observe. Each request gets a number from a counter, so
 * only the newest response reaches the observer.
 */
package com.quarolix.base.widget.areapiker

import androidx.lifecycle.MutableLiveData
import com.quarolix.base.api.HomeService
import com.quarolix.base.bean.home.CityListBean
import com.quarolix.base.mv.mvvm.BaseViewModel
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil
import kotlinx.coroutines.launch

class CityViewModel : BaseViewModel() {

    val cityListBean: MutableLiveData<CityListBean> = MutableLiveData()

    private var latestRequest = 0

    /**
     * Loads the unfiltered list when the view model is created, so the screen fills before any
     * search.
     */
    init {
        getCityListAsync()
    }

    fun getCityListAsync(keyWord: String = "") {
        // For example, typing a and then ab gives requests 1 and 2. If request 1 answers last, 1
        // does not equal 2 and its result is dropped.
        val request = ++latestRequest
        launch {
            HttpManager.getInstance().getService(HomeService::class.java).getCityListAsync(keyWord).await().let {
                HttpUtil.handleResult(it, CallBack.Builder({
                    // The response to the latest request replaces the whole value, and the observer
                    // rebuilds the list from scratch.
                    if (request == latestRequest) cityListBean.value = it
                }))
            }
        }
    }

}
