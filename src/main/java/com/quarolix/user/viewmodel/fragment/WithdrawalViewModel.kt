/*
 * Wraps UserService's withdrawal-card and withdrawal requests in a view model that extends
 * SafetyVerifyViewModel. Each method starts a coroutine with launch, gets the service from the
 * HttpManager singleton, awaits the async request and passes the response to HttpUtil.handleResult
 * with a callback. Only the card lookup keeps its result, publishing it through the withdrawal
 * LiveData. Every other method reports only to the caller's callback.
 */
package com.quarolix.user.viewmodel.fragment

import androidx.lifecycle.MutableLiveData
import com.quarolix.base.api.UserService
import com.quarolix.base.bean.pay.PaySure
import com.quarolix.base.bean.user.BindInfo
import com.quarolix.base.bean.user.Withdrawal
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil
import com.quarolix.base.ui.vm.SafetyVerifyViewModel
import kotlinx.coroutines.launch

class WithdrawalViewModel : SafetyVerifyViewModel() {
    /**
     * Set only in getCard's onSuccess, so it stays empty until a lookup succeeds.
     */
    val withdrawal = MutableLiveData<Withdrawal>()

    init {
        // Runs on construction, so the card request is already under way before any observer
        // attaches.
        getCard()
    }

    private fun getCard() {
        launch {
            val it = HttpManager.getInstance().getService(UserService::class.java)
                .getWithdrawalCardAsync().await()
            HttpUtil.handleResult(it, object : CallBack<Withdrawal>() {
                override fun onSuccess(data: Withdrawal) {
                    withdrawal.value = data
                }
            })
        }
    }

    // 获取绑定信息
    fun getBindInfo(callBack: CallBack<BindInfo>) {
        launch {
            val it = HttpManager.getInstance().getService(UserService::class.java)
                .getUserBindInfoAsync().await()
            HttpUtil.handleResult(it, callBack)
        }
    }


    /**
     * Sends only bank_no, bank_name, payee and call_type from the card, in that order.
     */
    fun bindCard(card: Withdrawal.Card, callBack: CallBack<String>) {
        launch {
            val it = HttpManager.getInstance().getService(UserService::class.java).withdrawalBindAsync(
                card.bank_no, card.bank_name,
                card.payee, card.call_type
            ).await()
            HttpUtil.handleResult(it, callBack)
        }
    }

    fun unsetCard(id: String?, callBack: CallBack<Any>) {
        launch {
            val it = HttpManager.getInstance().getService(UserService::class.java).unsetCardAsync(id).await()
            HttpUtil.handleResult(it, callBack)
        }
    }


    fun getCardBankNm(card_no: String?, callBack: CallBack<String>) {
        launch {
            val it =
                HttpManager.getInstance().getService(UserService::class.java).getCardBankNmAsync(
                    card_no
                ).await()
            HttpUtil.handleResult(it, callBack)
        }
    }


    /**
     * The service takes sign first, then x and code, unlike this signature's order. When no sign
     * is given, null is sent.
     */
    fun withdrawal(x: Int, code: String, callBack: CallBack<PaySure>, sign: String? = null) {
        launch {
            val it = HttpManager.getInstance().getService(UserService::class.java)
                .withdrawalAsync(sign, x, code).await()
            HttpUtil.handleResult(it, callBack)
        }
    }

}
