/*
 * Fetches the user's evaluation list once, when the view model is created, and publishes it
 * through evalist.
 */
package com.quarolix.user.viewmodel.dialog

import androidx.lifecycle.MutableLiveData

import com.quarolix.base.api.UserService
import com.quarolix.base.bean.user.EvaluationItem
import com.quarolix.base.mv.mvvm.BaseViewModel
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil

import kotlinx.coroutines.launch

class MyEvaViewModel : BaseViewModel()
{
    /**
     * This holds no value until a successful response arrives.
     */
    val evalist = MutableLiveData<List<EvaluationItem>>()
    /**
     * The request starts in init, so observers of evalist receive data without calling any method.
     */
    init {
        launch {
            var task = HttpManager.getInstance().getService(UserService::class.java).myEvaAsync()
            val response = task.await()
            // Only onSuccess is overridden, so any other outcome leaves evalist as it was.
            HttpUtil.handleResult(response, object :CallBack<List<EvaluationItem>>(){
                override fun onSuccess(data: List<EvaluationItem>) {
                    evalist.value=data
                }
            })
        }

    }
}
