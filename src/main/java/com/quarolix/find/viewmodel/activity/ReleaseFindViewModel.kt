/*
 * Sends requests to FindService inside launch: release forwards the post's fields and ratio, and
 * canReleaseFindAsync fetches an integer result. Each one awaits the deferred reply and passes it
 * to HttpUtil.handleResult together with the given callback.
 */
package com.quarolix.find.viewmodel.activity

import com.quarolix.base.api.FindService
import com.quarolix.base.mv.mvvm.BaseViewModel
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil
import kotlinx.coroutines.launch

class ReleaseFindViewModel : BaseViewModel() {

    fun release(
        content: String,
        is_comments: Int,
        is_sex_hidden: Int,
        img_video: String,
        is_burning: Int,
        dt_type: Int,
        ratio: Float,
        callBack: CallBack<Any>
    ) {
        // await suspends only this coroutine, so release returns at once and the outcome arrives
        // later through callBack.
        launch {
            val response = HttpManager.getInstance().getService(
                FindService::class.java
            )
                .releaseFindAsync(
                    content,
                    is_comments,
                    is_sex_hidden,
                    img_video,
                    is_burning,
                    dt_type,
                    ratio
                )
                .await()
            HttpUtil.handleResult(response, callBack)
        }

    }

    fun canReleaseFindAsync(callBack: CallBack<Int>) {
        // This takes no arguments and follows the same await-then-handleResult path as release,
        // with an Int callback.
        launch {
            val response = HttpManager.getInstance().getService(
                FindService::class.java
            )
                .canReleaseFindAsync()
                .await()
            HttpUtil.handleResult(response, callBack)
        }

    }
}
