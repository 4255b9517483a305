/*
 * Watches the card-number field for the bank type and asks the view model for the bank's name once
 * the input is long enough. A successful reply shows the bank row and fills it with that name.
 */
package com.quarolix.user.ui.fragment

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.google.android.material.textfield.TextInputEditText
import com.quarolix.base.net.http.CallBack
import com.quarolix.user.R

class CardNumTextWatcher(private val observer: WithdrawalObserver) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        // Any type label other than exactly 支付宝 is treated as bank input.
        if (observer.fragment.requireView().findViewById<TextView>(R.id.type).text != "支付宝") {
            // A null editable counts as length 0. Lookups start at 6 characters: typing 622848
            // sends one request, and each further character sends another.
            if (s?.length ?: 0 > 5) {
                observer.fragment.withdrawalViewModel?.getCardBankNm(s.toString(), object : CallBack<String>() {
                    override fun onSuccess(data: String) {
                        observer.fragment.requireView().findViewById<Group>(R.id.group).visibility = View.VISIBLE
                        observer.fragment.requireView().findViewById<TextInputEditText>(R.id.bank).setText(data)
                    }
                })
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
