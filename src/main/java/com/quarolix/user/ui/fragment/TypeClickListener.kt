/*
 * Opens a two-option ChoiceDialog for the account type and reconfigures the form for the option
 * picked. That covers the field label, hint, input type, bank-row visibility and cleared fields.
 * The withdrawal passed in decides how the bank option is labelled, and WithdrawalObserver builds
 * a new listener on each data change, so the latest data is used.
 */
package com.quarolix.user.ui.fragment

import android.text.InputType
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.google.android.material.textfield.TextInputEditText
import com.quarolix.base.bean.user.Withdrawal
import com.quarolix.base.ui.dialog.ChoiceDialog
import com.quarolix.user.R

class TypeClickListener(private val observer: WithdrawalObserver, private val withdrawal: Withdrawal) : View.OnClickListener {
    override fun onClick(v: View) {
        // When supportBank is not 1, the bank option reads 银行卡(暂不支持). That label matches neither
        // branch below, so tapping it changes nothing.
        ChoiceDialog.newInstance("支付宝", if (withdrawal.supportBank == 1) "银行卡" else "银行卡(暂不支持)")
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (v is TextView) {
                        if (v.text == "支付宝") {
                            observer.fragment.requireView().findViewById<Group>(R.id.group).visibility = View.GONE
                            // The type label is set before cardNum is cleared because clearing
                            // fires CardNumTextWatcher, which reads this label to decide whether
                            // to look up a bank.
                            observer.fragment.requireView().findViewById<TextView>(R.id.type).text = v.text
                            observer.fragment.requireView().findViewById<TextView>(R.id.tv4).text = "支付宝账号"
                            observer.fragment.requireView().findViewById<TextInputEditText>(R.id.cardNum).hint = "请输入您的支付宝账号"
                            observer.fragment.requireView().findViewById<TextInputEditText>(R.id.cardNum).text?.clear()
                            observer.fragment.requireView().findViewById<TextInputEditText>(R.id.cardNum).inputType=InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        } else if (v.text == "银行卡") {
                            // The bank row is not shown here. It appears only after
                            // CardNumTextWatcher gets a bank name back for the typed number.
                            observer.fragment.requireView().findViewById<TextView>(R.id.type).text = v.text
                            observer.fragment.requireView().findViewById<TextView>(R.id.tv4).text = "储蓄卡号"
                            observer.fragment.requireView().findViewById<TextInputEditText>(R.id.cardNum).hint = "请输入您的储蓄卡号"
                            observer.fragment.requireView().findViewById<TextInputEditText>(R.id.bank).text?.clear()
                            observer.fragment.requireView().findViewById<TextInputEditText>(R.id.cardNum).text?.clear()
                            // A numeric input type suits card digits, while the 支付宝 branch allows
                            // email-style text.
                            observer.fragment.requireView().findViewById<TextInputEditText>(R.id.cardNum).inputType=InputType.TYPE_CLASS_NUMBER
                        }
                    }
                }
            }).show(observer.fragment.childFragmentManager)
    }
}
