/*
 * Backs the home screen by loading banners, the paged home list, notices, config, alerts, video
 * tips and operation info from HomeService, each request in a coroutine started with launch. The
 * filter LiveData holds the list query, and getHomeList reads it after first writing the page into
 * it. Banner and list results go into LiveData; the other calls hand their result to the caller's
 * CallBack.
 */
package com.quarolix.home.viewmodel

import androidx.lifecycle.MutableLiveData
import com.quarolix.base.api.HomeService
import com.quarolix.base.bean.config.SConfigBean
import com.quarolix.base.bean.home.Affiche
import com.quarolix.base.bean.home.Alert
import com.quarolix.base.bean.home.BannerBean
import com.quarolix.base.bean.home.Filter
import com.quarolix.base.bean.home.HomeListBean
import com.quarolix.base.bean.home.VideoTips
import com.quarolix.base.bean.message.OperationBean
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil.handleResult
import com.quarolix.base.roomdata.XDatabase
import com.quarolix.base.ui.vm.OrderThemeViewModel
import java.util.ArrayList
import kotlinx.coroutines.launch

class HomeViewModel : OrderThemeViewModel() {

    /**
     * options records which list mode the data was fetched with, so observers can tell the result
     * sets apart.
     */
    data class HomeListData(var options: Int, var listData: ArrayList<HomeListBean>)

    val viewType = MutableLiveData<Int>()
    val filter: MutableLiveData<Filter>
    val homeListData: MutableLiveData<HomeListData> = MutableLiveData()
    val bannerListData: MutableLiveData<List<BannerBean>> = MutableLiveData()


    /**
     * With no stored user, or a user whose sex is not 2, the filter starts with sex 2; a stored
     * sex of 2 gives 1.
     */
    init {
        filter = MutableLiveData<Filter>().apply{
            value = Filter().apply {
                sex = if (XDatabase.getAppDataBase()?.userDao()?.one()?.sex == 2) 1 else 2 //男女反过来
            }
        }
    }



    fun getBanner() {
        launch {
            HttpManager.getInstance().getService(HomeService::class.java).getBannerAsync().await().handleResult(CallBack.Builder(onSuccessVal = {
                bannerListData.value = it
            }))

        }
    }

    fun getHomeList(page: Int, options: Int? = 1) {
        // The page is written into the held Filter in place, which does not notify filter
        // observers.
        filter.value?.page = page

        launch {
            // Every field of the current filter is sent; a null options is reported as 1, and a
            // failure posts null, so observers of homeListData must handle null.
            HttpManager.getInstance().getService(HomeService::class.java).getHomeListAsync(page,
                options,
                filter.value?.sex,
                filter.value?.is_play,
                filter.value?.is_real,
                filter.value?.is_newuser,
                filter.value?.city,
                filter.value?.age).await().handleResult(CallBack.Builder(onSuccessVal = {
                homeListData.value = HomeListData(options ?: 1, it)
            }, onErrVal = {
                homeListData.value = null
            }))
        }
    }


    /**
     * Notices, alerts and operation info are passed straight to the caller's callback through
     * handleResult.
     */
    fun afficheList(callBack: CallBack<List<Affiche>>) {
        launch {
            HttpManager.getInstance().getService(HomeService::class.java).getAfficheListAsync().await().handleResult(callBack)
        }
    }

    fun getConfigInfo(callBack: CallBack<SConfigBean>) {
        launch {
            // The config is requested for the "android" platform.
            HttpManager.getInstance().getService(HomeService::class.java).getConfigInfo("android").await().handleResult(callBack)
        }
    }

    fun getAlertAsync(callBack: CallBack<Alert>) {
        launch {
            HttpManager.getInstance().getService(HomeService::class.java).getAlertAsync().await().handleResult(callBack)
        }
    }

    fun getVideoTipsAsync(callBack: CallBack<VideoTips>) {
        launch {
            // This skips handleResult: the callback gets onSuccess only for a successful response
            // with a non-null body, and nothing otherwise.
            HttpManager.getInstance().getService(HomeService::class.java).getVideoTipsAsync().await().apply {
                if (isSuccessful) {
                    body()?.run {
                        callBack.onSuccess(this)
                    }
                }

            }
        }
    }

    fun getOperationInfo(uid: String?, callBack: CallBack<List<OperationBean>>) {
        launch {
            HttpManager.getInstance().getService(HomeService::class.java).getOperationalAsync(uid)
                .await().handleResult(callBack)
        }
    }

}
