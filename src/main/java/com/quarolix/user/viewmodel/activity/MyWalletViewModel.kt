/*
 * Fetches wallet data for a type and page into observable state, and checks real-name status for
 * the caller. Both methods launch a coroutine, await a UserService request, and pass the result to
 * HttpUtil.handleResult.
 */
package com.quarolix.user.viewmodel.activity

import androidx.lifecycle.MutableLiveData
import com.quarolix.base.api.UserService
import com.quarolix.base.bean.user.RealName
import com.quarolix.base.bean.user.Wallet
import com.quarolix.base.mv.mvvm.BaseViewModel
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil
import kotlinx.coroutines.launch

class MyWalletViewModel : BaseViewModel() {

    /**
     * Holds only the latest response, so loading a new page overwrites the previous one rather
     * than adding to it.
     */
    val wallet = MutableLiveData<Wallet>()

    fun getWalletAsync(type: Int, page: Int) {
        launch {
            val params = HttpManager.getInstance().getService(UserService::class.java).getWalletAsync(type, page).await()
            // Only onSuccess is overridden, so wallet changes only when a request succeeds.
            HttpUtil.handleResult(params, object : CallBack<Wallet>() {
                override fun onSuccess(data: Wallet) {
                    wallet.value = data
                }
            })
        }
    }

    fun getIsRealName(callBack: CallBack<RealName>){
        launch {
            val params = HttpManager.getInstance().getService(UserService::class.java).getIsRealNameAsync().await()
            HttpUtil.handleResult(params, callBack)
        }
    }

}
