/*
 * Runs photo-related network requests: each method launches a coroutine, awaits a service call and
 * passes the response to HttpUtil.handleResult. Only the user's photo list is kept in this view
 * model, as LiveData for observers; every other result goes straight to the callback the caller
 * supplies.
 */
package com.quarolix.home.viewmodel.activity

import androidx.lifecycle.MutableLiveData
import com.quarolix.base.api.HomeService
import com.quarolix.base.api.MessageService
import com.quarolix.base.bean.home.PhotoList
import com.quarolix.base.bean.message.ApplyLook
import com.quarolix.base.bean.pay.PaySure
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil
import com.quarolix.base.ui.vm.SafetyVerifyViewModel
import kotlinx.coroutines.launch

class LookPhotoViewModel : SafetyVerifyViewModel() {
    val photoList = MutableLiveData<PhotoList>()
    fun getPhotoList(uid: String?) {
        launch {
            val res = HttpManager.getInstance().getService(HomeService::class.java)
                .getUserPhotosAsync(uid).await()
            HttpUtil.handleResult(res, object : CallBack<PhotoList>() {
                override fun onSuccess(data: PhotoList) {
                    // Setting value rather than postValue means this callback must run on the main
                    // thread.
                    photoList.value =data
                }
            })
        }
    }

    fun authPhoto(id: String?, callBack: CallBack<String>) {
        launch {
            val res = HttpManager.getInstance().getService(HomeService::class.java)
                .getAuthPhotosAsync(id).await()
            HttpUtil.handleResult(res, callBack)
        }
    }

    /**
     * pay_sign defaults to null and is sent with id unchanged; the resulting PaySure goes to the
     * caller.
     */
    fun buyPhoto(id: String?, pay_sign: String? = null, callBack: CallBack<PaySure>) {
        launch {
            val res = HttpManager.getInstance().getService(HomeService::class.java)
                .getBuyPhotosAsync(id, pay_sign).await()
            HttpUtil.handleResult(res, callBack)
        }
    }

    fun getLikeListAsync(man_uid: String?, callBack: CallBack<ApplyLook>? = null) {
        // A null man_uid skips the request entirely, so callBack is never invoked.
        man_uid?.let {
            launch {
                val res = HttpManager.getInstance().getService(MessageService::class.java)
                    .getLikeListAsync(man_uid, 3).await()
                HttpUtil.handleResult(res, callBack)
            }
        }
    }
}
