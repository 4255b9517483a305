/*
 * Shows a confirmation screen for an order paid through an external pay URL, and checks with the
 * server whether payment went through when the user tries to leave. start() puts the order number,
 * pay type, amount, pay URL, tag, phone and sex into the intent, launches this screen, and then
 * opens the pay URL with a VIEW intent. initEventAndData fills the three text views from those
 * extras. onBackPressed asks whether payment is done, and the tag picks which PaySureViewModel
 * query runs next. getPayOrderStatus leads to the registration step with a built profile;
 * paySearchAsync either posts a refresh event and closes or offers to reopen the pay URL.
 */
package com.quarolix.base.ui.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Parcel
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.google.android.material.button.MaterialButton
import com.quarolix.base.R
import com.quarolix.base.bean.user.CheckOrder
import com.quarolix.base.bean.user.UserProfileBean
import com.quarolix.base.bus.LiveDataBus
import com.quarolix.base.mv.mvvm.MvvmActivity
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.ui.vm.PaySureViewModel
import com.quarolix.base.utils.DialogUtil
import com.quarolix.base.utils.JumpUtil

class PaySureActivity : MvvmActivity<PaySureViewModel>() {
    /**
     * Copied from the launch intent in initEventAndData; onBackPressed reads the same extras from
     * the intent again.
     */
    private var payTag = ""
    private var tel = ""
    private var sex = ""

    override fun getLayout()= R.layout.base_activity_pay_sure

    override fun initEventAndData() {

        // The text shown here is also read back in onBackPressed as the order number sent to both
        // status queries.
        findViewById<TextView>(R.id.tv_order_no).apply {
            text = intent.getStringExtra("order_no");
        }
        findViewById<TextView>(R.id.tv_pay_type).apply {
            text = intent.getStringExtra("payType");
        }
        findViewById<TextView>(R.id.tv_pay_money).apply {
            text = intent.getStringExtra("PayMoney");
        }
        payTag = intent.getStringExtra("payTag")
        tel = intent.getStringExtra("tel")
        sex = intent.getStringExtra("sex")
        // The toolbar arrow and btnBack both route through onBackPressed, so leaving the screen
        // always goes through the payment question.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }


        findViewById<MaterialButton>(R.id.btnBack).setOnClickListener {
            onBackPressed()
        }
    }

    override fun onBackPressed() {
        // Either button of this dialog triggers the listener, so the server is queried whichever
        // answer is chosen. `which` is kept for the unpaid case further down.
        DialogUtil.showAlertDialog(this, "提示", "是否支付完成？", "已支付", "未支付",
            listener = { dialog, which ->
                showLoading()

                //先去请求是否支付，支付成功则关闭页面，未支付则弹出提示是否继续支付，取消则关闭页面
                val sex = intent.getStringExtra("sex")
                val tel = intent.getStringExtra("tel")
                if (intent.getStringExtra("payTag") == "payTag") {

                    //去请求登陆,并且获取到用户身份信息
                    mViewModel.getPayOrderStatus(
                        findViewById<TextView>(R.id.tv_order_no).text.toString(),
                        tel, CallBack.Builder({ data: CheckOrder ->

                            val item = UserProfileBean(Parcel.obtain())
                            // The profile starts from a freshly obtained empty Parcel, and only
                            // these four fields are filled from the phone, the sex extra and the
                            // CheckOrder response. sex must be a numeric string here, since toInt
                            // on anything else throws.
                            item.tel = tel
                            item.id = data.id
                            item.access_token = data.access_token
                            item.sex = sex!!.toInt()

                            // Closes this screen before moving to the registration step with the
                            // assembled profile.
                            super.onBackPressed()



                            JumpUtil.jumpRegisterStepInfo(item)

                        })
                    )

                } else {

                    // This path is taken whenever payTag is not the literal "payTag", including
                    // the default empty tag from start().
                    mViewModel.paySearchAsync(
                        findViewById<TextView>(R.id.tv_order_no).text.toString(),
                        CallBack.Builder({ data: Int ->
                            hideLoading()
                            // A result of 1 counts as paid; any other value counts as unpaid.
                            if (data == 1) {
                                // Observers of the "PaySuccessFresh" key on LiveDataBus get true
                                // so they can refresh before this screen closes.
                                LiveDataBus.get("PaySuccessFresh", Boolean::class.java).post(true)
                                super.onBackPressed()
                            } else {

                                // Checks the outer dialog's button: only that button offers a
                                // retry, and the other one simply closes.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    // The inner lambda's `which` shadows the outer one and refers
                                    // to this second dialog's buttons.
                                    DialogUtil.showAlertDialog(this, "提示", "尚未支付，继续支付？", "去付款", "取消",
                                        listener = { dialog, which ->
                                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                                // Reopens the original PayUrl extra with a VIEW
                                                // intent and leaves this screen open, so the user
                                                // can return and be asked again.
                                                val intent2 = Intent(
                                                    "android.intent.action.VIEW",
                                                    Uri.parse(intent.getStringExtra("PayUrl"))
                                                )
                                                startActivity(intent2)
                                            } else {
                                                // Declining the retry closes the screen without a
                                                // paid result being posted.
                                                super.onBackPressed()
                                            }
                                        }
                                    )
                                } else {
                                    super.onBackPressed()
                                }
                            }

                        })
                    )
                }

            })
    }

    override fun getViewModelClass(): Class<PaySureViewModel> = PaySureViewModel::class.java

    companion object {
        @JvmStatic
        fun start(
            context: Context?,
            order_no: String,
            payType: String,
            PayMoney: String,
            PayUrl: String,
            PayTag: String = "",
            tel: String = "",
            sex: String = ""
        ) {

            // A null context makes start() do nothing; the tag, phone and sex default to empty
            // strings.
            context?.let {
                val intent = Intent(it, PaySureActivity::class.java)
                intent.putExtra("order_no", order_no)
                intent.putExtra("payType", payType)
                intent.putExtra("PayMoney", PayMoney)
                intent.putExtra("PayUrl", PayUrl)
                intent.putExtra("payTag", PayTag)
                intent.putExtra("tel", tel)
                intent.putExtra("sex", sex)
                it.startActivity(intent)
            }
            // Runs right after launching this screen, so the pay URL is opened in the same call
            // and the confirmation screen is already underneath it.
            context?.let {
                val intent = Intent("android.intent.action.VIEW", Uri.parse(PayUrl))
                it.startActivity(intent)
            }
        }
    }

}
