/*
 * Binds a new phone number through an SMS verification code. Two text watchers keep the send and
 * next buttons enabled only while the phone has 11 characters and the code has 6. The send button
 * is a Chronometer and doubles as the 60-step countdown that initTimer sets up. A successful bind
 * pops three screens and opens setBindFragment1 with a masked number. initTimer must run once, at
 * the end of initEvent, before any code is sent.
 */
package com.quarolix.user.ui.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Chronometer
import androidx.navigation.Navigation
import com.blankj.utilcode.util.ToastUtils
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.base.net.http.CallBack
import com.quarolix.user.R
import com.quarolix.user.viewmodel.fragment.SetViewModel
import kotlinx.android.synthetic.main.user_fragment_set_bind3.*

class SetBindFragment3 : MvvmFragment<SetViewModel>() {


    override fun getLayout(): Int {
        return R.layout.user_fragment_set_bind3
    }

    override fun getViewModelClass(): Class<SetViewModel> {
        return SetViewModel::class.java
    }

    override fun initEvent() {
        et_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Eleven characters enables sending; next also needs a six-character code. Any
                // other length turns both buttons off.
                if (s?.length == 11) {
                    btnSendCode.isEnabled = true
                    if (et_code.text?.length == 6) {
                        btnNext.isEnabled = true
                    }
                } else {
                    btnNext.isEnabled = false
                    btnSendCode.isEnabled = false
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        et_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Next is enabled only when both lengths match. Any other code length turns it
                // off, whatever the phone field holds.
                if (s?.length == 6) {
                    if (et_phone.text?.length == 11) {
                        btnNext.isEnabled = true
                    }
                } else {
                    btnNext.isEnabled = false
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })


        btnSendCode.setOnClickListener {

            // The click is ignored while the button shows a countdown label, because only the idle
            // label passes this check.
            if (btnSendCode.text == "获取验证码") {
                if (et_phone.text?.length == 11) {

                    // The button stays disabled during the request. On failure it is re-enabled.
                    // On success the chronometer starts, and its tick listener keeps the button
                    // disabled until the countdown ends.
                    it.isEnabled = false
                    showLoading()
                    mViewModel?.sendCode(
                        "${et_phone.text}",
                        CallBack.Builder<Any>({
                            hideLoading()
                            btnSendCode.start()
                        }, { _ ->
                            it.isEnabled = true
                            hideLoading()
                        })
                    )
                } else {
                    ToastUtils.showShort("请输入正确的手机号！")
                }
            }
        }

        btnNext.setOnClickListener {
            showLoading()
            // The arguments are the typed phone and code, the literal 1, and an empty string.
            mViewModel?.bindReplaceAsync(
                "${et_phone.text}",
                "${et_code.text}",
                1,
                "",
                CallBack.Builder<Any>({
                    hideLoading()
                    // Go back three levels, then open setBindFragment1 with the masked number
                    Navigation.findNavController(btnNext).also {
                        it.navigateUp()
                        it.navigateUp()
                        it.navigateUp()
                    }.navigate(
                        R.id.setBindFragment1,
                        Bundle().apply {
                            // Editable.replace swaps indices 4 to 7 for a single asterisk, so
                            // 13812345678 becomes 1381*678.
                            putString("tel", "${et_phone.text?.replace(4, 8, "*")}")
                        }
                    )
                }, {
                    // Clearing both fields fires the watchers, which turns off the send and next
                    // buttons.
                    et_phone.text?.clear()
                    et_code.text?.clear()
                    hideLoading()
                })
            )
        }

        initTimer()

    }

    private fun initTimer() {
        btnSendCode.stop()
        // The tick listener captures this local counter. Each tick lowers it by one, so the first
        // tick shows 59s, and reaching 0 restores the idle label and resets the counter to 60.
        var time = 60
        btnSendCode.text = "获取验证码"
        btnSendCode.onChronometerTickListener = Chronometer.OnChronometerTickListener { cm ->
            time--
            if (time <= 0) {
                cm.text = "获取验证码"
                btnSendCode.stop()
                time = 60
                btnSendCode.isEnabled = true
            } else {
                cm.text = String.format("重新获取${time}s")
                btnSendCode.isEnabled = false
            }
        }
        // Next starts disabled until the watchers see valid lengths.
        btnNext.isEnabled = false
    }

}
