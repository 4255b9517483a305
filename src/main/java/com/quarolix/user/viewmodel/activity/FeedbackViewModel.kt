/*
 * Sends a feedback entry: release awaits UserService.releaseFeedbackAsync in a coroutine and
 * reports the outcome only through the caller's CallBack.
 */
package com.quarolix.user.viewmodel.activity

import com.quarolix.base.api.UserService
import com.quarolix.base.mv.mvvm.BaseViewModel
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil

import kotlinx.coroutines.launch

class FeedbackViewModel : BaseViewModel() {

    fun release(toString: String, imgs: String, callBack: CallBack<Any>) {
        launch {
            HttpManager.getInstance().getService(UserService::class.java)
                .releaseFeedbackAsync(toString, imgs).await().apply {
                    HttpUtil.handleResult(this, callBack)
                }
        }

    }
}
