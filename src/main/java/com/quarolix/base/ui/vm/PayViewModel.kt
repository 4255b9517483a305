/*
 * Loads the coin list into LiveData when created and runs the payment requests, handing each
 * network response to HttpUtil.handleResult with a callback. The Alipay path is a chain:
 * getAliPayStrAsync fetches a signed order, zfbPay runs the SDK payment, and then the list is
 * reloaded. The caller's view is re-enabled once the payment ends, or when the second handler in
 * getAliPayStrAsync runs.
 */
package com.quarolix.base.ui.vm

import android.content.Intent
import android.net.Uri
import android.view.View

import androidx.lifecycle.MutableLiveData

import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.quarolix.base.api.PayService
import com.quarolix.base.bean.pay.AliPay
import com.quarolix.base.bean.pay.PayResult
import com.quarolix.base.bean.pay.PlaceOrderPay
import com.quarolix.base.bean.pay.XCoinList
import com.quarolix.base.mv.mvvm.BaseViewModel
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PayViewModel : BaseViewModel() {

    /**
     * The request starts while the property is being built, so the list begins loading as soon as
     * the view model exists.
     */
    val payListData = MutableLiveData<XCoinList>().apply { getXCoinListAsync() }


    fun getXCoinListAsync() {
        launch {
            val genericResponse = HttpManager.getInstance()
                    .getService(PayService::class.java)
                    .getXCoinListAsync()
                    .await()

            HttpUtil.handleResult(genericResponse, CallBack.Builder<XCoinList>({ payListData.value = it }))
        }
    }

    /**
     * Unlike the list call, the result goes to the caller's callback rather than to LiveData.
     */
    fun placeOrderPayAsync(order_no: String, deduction: Int = 0, pay_type: Int = 1, order_type: Int = 0, callBack: CallBack<PlaceOrderPay>) {
        launch {
            val genericResponse = HttpManager.getInstance()
                    .getService(PayService::class.java)
                    .placeOrderPayAsync(order_no, deduction, pay_type, order_type)
                    .await()

            HttpUtil.handleResult(genericResponse, callBack)
        }
    }

    /**
     * 微信支付
     */
    fun getWxPayUrlAsync(pro_id: String,view:View) {
        launch {
            val genericResponse = HttpManager.getInstance()
                    .getService(PayService::class.java)
                    .getWxPayUrlAsync(pro_id)
                    .await()
            // The returned string is parsed as a URI and opened with ACTION_VIEW, so another app
            // handles the payment page.
            HttpUtil.handleResult(genericResponse, CallBack.Builder<String>({ view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }))

        }
    }


    /**
     * 阿里支付
     */
    fun getAliPayStrAsync(payTask: PayTask, pro_id: String,view: View) {
        launch {
            val genericResponse = HttpManager.getInstance()
                    .getService(PayService::class.java)
                    .getAliPaySignAsync(pro_id)
                    .await()

            // The second handler reloads the list and re-enables the view, so the button is usable
            // again without calling zfbPay.
            HttpUtil.handleResult(genericResponse, CallBack.Builder<AliPay>({ zfbPay(payTask, it, view) }, { getXCoinListAsync();view.isEnabled=true }))
        }
    }

    fun zfbPay(payTask: PayTask, aliPay: AliPay,view: View) {
        launch {
            // payV2 blocks until the SDK finishes, so it runs on the IO dispatcher and not on the
            // main thread.
            val payResult = withContext(Dispatchers.IO) {
                PayResult(payTask.payV2(aliPay.sign, true))
            }
            val resultStatus = payResult.resultStatus
            // 判断resultStatus 为9000则代表支付成功
            LogUtils.eTag("Ali", payResult)
            // "9000" reloads the list, "6001" shows no toast, and any other status shows the order
            // number and memo.
            if (resultStatus == "9000") {
                ToastUtils.showShort("充值成功！")
                getXCoinListAsync()
            } else if (resultStatus != "6001") {
                // resultStatus 为6001时不提示
                ToastUtils.showShort("支付失败:订单号{${aliPay.order_no},失败原因{${payResult.memo}}}")
            }
            // This runs after every status, so the button can be pressed again.
            view.isEnabled = true
        }
    }

}
