/*
 * Runs when the submit button is clicked. It checks the form, fills the fragment's Card from the
 * fields, and passes that card with a BindCardCallBack to the view model's bindCard. It stops at
 * the first empty required field and shows a dialog instead of sending.
 */
package com.quarolix.user.ui.fragment

import android.view.View
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.quarolix.base.bean.user.Withdrawal
import com.quarolix.base.utils.DialogUtil
import com.quarolix.user.R

class ConfirmClickListener(val fragment: WithdrawalFragment3) : View.OnClickListener {


    override fun onClick(v: View) {
        // fragment.card may already hold the Card copied by WithdrawalObserver. That object is
        // edited in place, and a new one is made only when none was loaded.
        if (fragment.card == null) {
            fragment.card = Withdrawal.Card()
        }
        fragment.card?.let {
            if (fragment.requireView().findViewById<TextInputEditText>(R.id.cardNum).text.isNullOrEmpty()) {
                // The message embeds the type label, so 银行卡 yields 请填写银行卡号.
                DialogUtil.showAlertDialog(
                    v.context,
                    "提示",
                    "请填写${fragment.requireView().findViewById<TextView>(R.id.type).text}号"
                )
                return
            }
            if (fragment.requireView().findViewById<TextView>(R.id.type).text == "银行卡") {
                if (fragment.requireView().findViewById<TextInputEditText>(R.id.bank).text.isNullOrEmpty()) {
                    DialogUtil.showAlertDialog(
                        v.context,
                        "提示",
                        "请填写银行名"
                    )
                    return

                }
            }
            it.bank_name = if (fragment.requireView().findViewById<TextView>(R.id.type).text == "支付宝") "支付宝" else fragment.requireView().findViewById<TextInputEditText>(R.id.bank).text.toString()
            it.bank_no = fragment.requireView().findViewById<TextInputEditText>(R.id.cardNum).text.toString()
            it.payee = fragment.withdrawalViewModel?.withdrawal?.value?.realName  ?: ""
            // 支付宝 gets call_type 2 and every other label gets 1. WithdrawalObserver reads these
            // same values back.
            it.call_type = if (fragment.requireView().findViewById<TextView>(R.id.type).text == "支付宝") 2 else 1

            fragment.withdrawalViewModel?.bindCard(it, BindCardCallBack(it, this, v))
        }
    }
}
