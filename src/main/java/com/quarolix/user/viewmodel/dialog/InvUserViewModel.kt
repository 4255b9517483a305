/*
 * Sends invBindAsync for the given uid and type in the view model's coroutine scope, then passes
 * the awaited response and the caller's callback to HttpUtil.handleResult.
 */
package com.quarolix.user.viewmodel.dialog

import com.quarolix.base.api.UserService
import com.quarolix.base.mv.mvvm.BaseViewModel
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil

import kotlinx.coroutines.launch

class InvUserViewModel : BaseViewModel()
{
    /**
     * When the caller leaves out type, it is 0.
     */
    fun invBindAsync(invUid:String,type:Int=0,callback: CallBack<String>){
        launch {
            var task = HttpManager.getInstance().getService(UserService::class.java).invBindAsync(invUid,type)
            val response = task.await()
            HttpUtil.handleResult(response, callback)
        }
    }
}
