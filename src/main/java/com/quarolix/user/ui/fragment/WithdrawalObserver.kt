/*
 * Renders each new withdrawal value into the form: the header prompt, any saved card and the
 * real-name label. It then attaches the name, type and card-number listeners. A saved card is also
 * stored on the fragment so that ConfirmClickListener edits that same object. Every view lookup
 * goes through requireView(), so this must run only while the fragment's view exists.
 */
package com.quarolix.user.ui.fragment

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import com.google.android.material.textfield.TextInputEditText
import com.quarolix.base.bean.user.Withdrawal
import com.quarolix.user.R

class WithdrawalObserver(val fragment: WithdrawalFragment3) : Observer<Withdrawal> {
    override fun onChanged(it: Withdrawal) {
        // A supportBank of 1 adds the bank option to the prompt; any other value mentions only
        // 支付宝.
        if (it.supportBank == 1) {
            fragment.requireView().findViewById<TextView>(R.id.tv1).text = "请填写银行卡或支付宝实名用户为${it.realName}的提现账号"
        } else {
            fragment.requireView().findViewById<TextView>(R.id.tv1).text = "请填写支付宝实名用户为${it.realName}的提现账号"
        }
        if (it.card != null) {
            fragment.card = it.card

            // call_type 1 restores a bank card with its bank row shown, and 2 restores a 支付宝
            // account with the row hidden. Other values leave the fields as they are.
            if (it.card?.call_type == 1) {
                fragment.requireView().findViewById<Group>(R.id.group).visibility = View.VISIBLE
                fragment.requireView().findViewById<TextView>(R.id.type).text = "银行卡"
                fragment.requireView().findViewById<TextView>(R.id.tv4).text = "储蓄卡号"
                fragment.requireView().findViewById<TextInputEditText>(R.id.bank).setText(it.card?.bank_name)
                fragment.requireView().findViewById<TextInputEditText>(R.id.cardNum).setText(it.card?.bank_no)
            } else if (it.card?.call_type == 2) {
                fragment.requireView().findViewById<Group>(R.id.group).visibility = View.GONE
                fragment.requireView().findViewById<TextView>(R.id.type).text = "支付宝"
                fragment.requireView().findViewById<TextView>(R.id.tv4).text = "支付宝账号"
                fragment.requireView().findViewById<TextInputEditText>(R.id.cardNum).setText(it.card?.bank_no)
            }
        }

        fragment.requireView().findViewById<TextView>(R.id.name).text="已实名信息：${it.realName}"

        fragment.requireView().findViewById<TextView>(R.id.name).setOnClickListener(NameClickListener(this))
        fragment.requireView().findViewById<TextView>(R.id.type).setOnClickListener(TypeClickListener(this, it))

        // On the first call, this watcher is attached after cardNum was filled, so restoring a
        // saved number starts no bank lookup.
        fragment.requireView().findViewById<TextInputEditText>(R.id.cardNum).addTextChangedListener(CardNumTextWatcher(this))
    }
}
