/*
 * Validates and submits the meet order when the dialog's submit button is tapped. Three text
 * fields are checked for sensitive words, then the note fields are copied into the order and
 * placeOrder runs with the button disabled. A failure with code 119 starts a payment step, and the
 * sign it returns goes to a second placeOrder call; success of either call dismisses the dialog.
 */
package com.quarolix.order.dialog

import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import com.blankj.utilcode.util.ToastUtils
import com.quarolix.base.bean.pay.PaySure
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.ui.activity.PayActivity
import com.quarolix.base.ui.vm.SafetyVerifyViewModel
import com.quarolix.base.utils.PaySafetyUtils
import com.quarolix.base.utils.XUtils
import com.quarolix.order.R

internal class SubmitClickListener(private val dialog: CreateOrderMeetDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Fields are checked in the order tv1, et1, et2, and the first hit shows a toast and stops
        // the submission.
        if (XUtils.checkSensitiveWords(dialog.view.findViewById<AppCompatEditText>(R.id.tv1).text?.toString() ?: "")) {
            ToastUtils.showShort("包含敏感词,请重新输入")
            return
        }
        if (XUtils.checkSensitiveWords(dialog.view.findViewById<AppCompatEditText>(R.id.et1).text?.toString() ?: "")) {
            ToastUtils.showShort("包含敏感词,请重新输入")
            return
        }
        if (XUtils.checkSensitiveWords(dialog.view.findViewById<AppCompatEditText>(R.id.et2).text?.toString() ?: "")) {
            ToastUtils.showShort("包含敏感词,请重新输入")
            return
        }
        // When isNotEmpty is false, the tap has no effect and no message is shown.
        if (dialog.orderInfo.isNotEmpty()) {
            dialog.orderInfo.pro_txt = dialog.view.findViewById<AppCompatEditText>(R.id.et1).text.toString()
            dialog.orderInfo.address_note = dialog.view.findViewById<AppCompatEditText>(R.id.et2).text.toString()
            dialog.showLoading()
            // Disabling the button blocks repeat submissions while the request is in flight; only
            // the failure callback enables it again.
            v?.isEnabled = false
            dialog.mViewModel?.placeOrder(dialog.orderInfo, dialog.view.findViewById<AppCompatEditText>(R.id.tv1).text.toString(), CallBack.Builder<PaySure>({
                dialog.hideLoading()
                dialog.dismiss()
            }, { data ->
                dialog.hideLoading()
                v?.isEnabled = true
                // Only code 119 leads to payment; any other failure leaves the dialog open with
                // the button enabled again.
                if (data?.code == 119) {
                    dialog.mActivity?.apply {
                        // Orders without a target user confirm the cost in a prepay dialog, while
                        // orders with one go through the safety-pay check using the failure data.
                        if (dialog.orderInfo.targetUser == null) {
                            supportFragmentManager
                                    .let { it1 -> OrderPrepayDialog.newInstance(data.data?.cost_string, data.data?.cost_money).setOnCallbackListener { sign -> dialog.showLoading()
                                        // Each retry repeats the same order and tv1 text with the
                                        // sign added, and opens PayActivity only when the response
                                        // carries pay info.
                                        dialog.mViewModel?.placeOrder(dialog.orderInfo, dialog.view.findViewById<AppCompatEditText>(R.id.tv1).text.toString(), CallBack.Builder<PaySure>({
                                        dialog.hideLoading()
                                        if (it?.pay_info != null) {
                                            PayActivity.start(dialog.mActivity, it.pay_info, 0)
                                        }
                                        dialog.dismiss()
                                    }),sign) }.show(it1)
                                    }
                        } else {
                            PaySafetyUtils.safetyPay(this, data.data, "发布约会", dialog.mViewModel as SafetyVerifyViewModel?
                                ) {sign->
                                dialog.showLoading()
                                dialog.mViewModel?.placeOrder(dialog.orderInfo, dialog.view.findViewById<AppCompatEditText>(R.id.tv1).text.toString(), CallBack.Builder<PaySure>({
                                    dialog.hideLoading()
                                    if (it?.pay_info != null) {
                                        PayActivity.start(dialog.mActivity, it.pay_info, 0)
                                    }
                                    dialog.dismiss()
                                }),sign)
                            }
                        }
                    }
                }
            }))
        }
    }
}
