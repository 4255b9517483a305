/*
 * Runs checkout for the PayInfo passed in the intent. cb1 and cb2 act as a pair of payment-method
 * choices. The sc1 switch applies the account balance and updates the shown amount. Submit sends
 * the choices to the view model. A result then either broadcasts success on LiveDataBus or hands
 * pay_url to PaySureActivity, and this screen closes in both cases.
 */
package com.quarolix.base.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.quarolix.base.R
import com.quarolix.base.bean.pay.PaySure.PayInfo
import com.quarolix.base.bean.pay.PlaceOrderPay
import com.quarolix.base.bus.LiveDataBus
import com.quarolix.base.mv.mvvm.MvvmActivity
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.skin.SkinManager
import com.quarolix.base.ui.vm.PayViewModel
import kotlinx.android.synthetic.main.base_activity_pay.*

class PayActivity : MvvmActivity<PayViewModel>() {

    override fun getLayout(): Int {
        return R.layout.base_activity_pay
    }

    override fun getViewModelClass(): Class<PayViewModel> {
        return PayViewModel::class.java
    }

    override fun initEventAndData() {
        // Without a PayInfo the method returns before any listener is set, leaving a static
        // screen.
        val payInfo = intent.getParcelableExtra<PayInfo>("payInfo") ?: return
        toolbar.setNavigationOnClickListener {
            finish()
        }

        // Selection is managed by hand: each click selects one and clears the other, so exactly
        // one method stays selected, cb1 first.
        cb1.isSelected = true
        cb1.setOnClickListener {
            cb1.isSelected = true
            cb2.isSelected = false
        }

        cb2.setOnClickListener {
            cb2.isSelected = true
            cb1.isSelected = false
        }
        tv_order_price.text = "￥${payInfo.order_money}"
        tv_pay_price.text = "￥${payInfo.order_money}"


        // When the balance is zero or less, sc1's visibility is left as the layout sets it and no
        // listener is attached.
        if (payInfo.balance > 0) {
            sc1.visibility = View.VISIBLE
            SpanUtils.with(sc1)
                .append("使用账户余额抵扣：")
                .append("￥${payInfo.balance}")
                .setForegroundColor(
                    SkinManager.getInstance()
                        .getColor(R.color.colorAccent)
                )
                .create()


            sc1.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    // Balance 50 against order 30 shows 0.00. Balance 20 against order 30 shows
                    // 10.
                    if (payInfo.balance >= payInfo.order_money) {
                        tv_pay_price.text = "￥0.00"
                    } else {
                        tv_pay_price.text =
                            "￥${payInfo.order_money - payInfo.balance}"
                    }
                } else {
                    tv_pay_price.text = "￥${payInfo.order_money}"
                }
            }

        }

        btnSubmit.setOnClickListener {
            showLoading()
            // The arguments are the balance flag (1 when sc1 is on, else 0), the method code (1
            // for cb1, else 2) and order_type, which defaults to 0.
            mViewModel.placeOrderPayAsync(
                payInfo.order_no,
                if (sc1.isChecked) 1 else 0,
                if (cb1.isSelected) 1 else 2,
                intent.getIntExtra("order_type", 0),
               CallBack.Builder<PlaceOrderPay>({

                   hideLoading()

                   // A pay_url of "1" means the order was fully paid already
                   if (it.pay_url=="1"){
                       ToastUtils.showShort("支付成功")
                       LiveDataBus.get("PaySuccessFresh", Boolean::class.java).post(true)
                   }else{
                       // The shown amount is passed with "￥" removed and "元" appended, so "￥10.0"
                       // becomes "10.0元".
                       PaySureActivity.start(this,payInfo.order_no,"约会订单支付",tv_pay_price.text.toString().replace("￥","")+"元",it.pay_url)
                   }

                   // The screen closes after either branch.
                   finish()


               }))
        }

    }

    companion object {
        /**
         * Does nothing and returns null for a null context. payInfo may be null, which makes the
         * screen return early.
         */
        @JvmStatic
        fun start(context: Context?, payInfo: PayInfo?, order_type: Int) = context?.let {
            val intent =
                Intent(context, PayActivity::class.java)
            intent.putExtra("payInfo", payInfo)
            intent.putExtra("order_type", order_type)

            it.startActivity(intent)
        }
    }
}
