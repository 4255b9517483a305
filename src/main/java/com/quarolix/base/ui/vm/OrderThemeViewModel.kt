/*
 * Holds the theme list used when placing an order. On construction it loads the list only for a
 * stored user whose sex is 1, first from the disk cache and otherwise from the network.
 * getThemeList_2 fetches the list from OrderService, stores its JSON in the disk cache and
 * publishes it to themeList.
 */
package com.quarolix.base.ui.vm

import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.CacheDiskUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quarolix.base.api.OrderService
import com.quarolix.base.bean.order.ThemeList
import com.quarolix.base.mv.mvvm.BaseViewModel
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.roomdata.XDatabase
import kotlinx.coroutines.launch

/**
 * desc   :获取下单主题
 */
open class OrderThemeViewModel : BaseViewModel() {

    val themeList = MutableLiveData<ThemeList>()


    init {
        //只处理用户主题列表，如果有大神主题，请单开列表处理
        val user =
            XDatabase.getAppDataBase()?.userDao()?.one()
        // Any other value, or no stored user, leaves themeList without a value.
        if (user?.sex == 1) {
            //男取缓存
            try {
                // Opens the "http" disk cache capped at 128 MiB and 9999 entries.
                var themeListString =
                    CacheDiskUtils.getInstance("http", 128 * 1024 * 1024L, 9999)
                        .getString("themeListSex")
                if (themeListString.isNullOrEmpty()) {
                    getThemeList_2()
                } else {
                    themeList.value =
                        Gson().fromJson(themeListString, object : TypeToken<ThemeList>() {}.type)
                }
            } catch (e: java.lang.Exception) {
                // A read or parse error falls back to the network.
                getThemeList_2()
            }
        } else {
            //女不用请求
        }
    }

    /**
     * 订单
     * 主题列表
     * 用户主页
     */
    fun getThemeList_2() {
        launch {
            val axios = HttpManager.getInstance().getService(OrderService::class.java)
                .getThemeListAsync().await()
            // The data is used only on HTTP success with body code 1 and non-null data. Anything
            // else is dropped silently, and themeList keeps its previous value.
            if (axios.isSuccessful) {
                val body = axios.body()
                if (body != null && body.code == 1) {
                    body.data?.let {
                        // The JSON is kept for 10*60 = 600 seconds before it expires.
                        CacheDiskUtils.getInstance("http", 128 * 1024 * 1024L, 9999)
                            .put("themeList", Gson().toJson(it), 10*60)
                        themeList.value = it
                    }
                }
            }
        }
    }

}
