/*
 * Loads a page of liked items over HTTP inside a coroutine and publishes the result through a
 * LiveData field for observers.
 */
package com.quarolix.message.viewmodel.activity

import androidx.lifecycle.MutableLiveData

import com.quarolix.base.api.MessageService
import com.quarolix.base.bean.message.DiyLikeList
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil
import com.quarolix.base.ui.vm.GiftViewModel

import kotlinx.coroutines.launch

class DiyListViewModel : GiftViewModel() {
    val likeList = MutableLiveData<DiyLikeList>()

    init {
        // The first request starts when the view model is created, asking for page 0 with no call
        // from outside.
        getLikeListAsync(0)
    }

    fun getLikeListAsync(page: Int) {
        launch {
            val result = HttpManager.getInstance().getService<MessageService>(MessageService::class.java).getLikeListAsync(page).await()
            HttpUtil.handleResult(result, CallBack.Builder<DiyLikeList>({
                // Each result replaces the previous value, so observers see one page at a time
                // rather than an accumulated list.
                likeList.value = it
            }))
        }
    }

}
