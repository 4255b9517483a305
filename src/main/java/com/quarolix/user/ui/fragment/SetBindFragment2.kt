/*
 * Runs a phone-verification step: it shows the number from the "tel" argument, lets the user
 * request an SMS code, and submits the entered code through SetViewModel. A successful send starts
 * a Chronometer whose tick listener counts down on the send button itself, blocking repeat sends
 * until the count ends. Next is enabled only for a six-character code. Success navigates to
 * setBindFragment3, while failure clears the input. initTimer runs last, resetting the button
 * label and disabling Next.
 */
package com.quarolix.user.ui.fragment

import android.text.Editable
import android.text.TextWatcher
import android.widget.Chronometer
import android.widget.TextView
import androidx.navigation.Navigation
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.base.net.http.CallBack
import com.quarolix.user.R
import com.quarolix.user.viewmodel.fragment.SetViewModel

class SetBindFragment2 : MvvmFragment<SetViewModel>() {

    override fun getLayout() = R.layout.user_fragment_set_bind2

    override fun initEvent() {

        requireView().findViewById<TextView>(R.id.tv_tel).text =
            "为了你的账户安全，需要验证你的手机\n${arguments?.getString("tel")}"

        requireView().findViewById<TextInputEditText>(R.id.et_code)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    // Exactly six characters enables Next, so a five- or seven-character entry
                    // leaves it disabled.
                    requireView().findViewById<MaterialButton>(R.id.btnNext).isEnabled =
                        s != null && s.length == 6
                }

            })

        requireView().findViewById<Chronometer>(R.id.btnSendCode).setOnClickListener { view ->
            if (requireView().findViewById<Chronometer>(R.id.btnSendCode).text == "获取验证码") {
                // Disabled before the request so a second tap cannot send twice while waiting;
                // only the failure callback re-enables it here.
                view.isEnabled = false
                showLoading()
                mViewModel?.sendCode(
                    callback = CallBack.Builder<Any>({
                        hideLoading()
                        // Starts the per-second ticks handled by the listener set in initTimer.
                        requireView().findViewById<Chronometer>(R.id.btnSendCode).start()
                    }, {
                        view.isEnabled = true
                        hideLoading()
                    })
                )
            }
        }

        requireView().findViewById<MaterialButton>(R.id.btnNext).setOnClickListener {
            showLoading()
            mViewModel?.verifyPhoneAsync(
                requireView().findViewById<TextInputEditText>(R.id.et_code).text.toString(),
                CallBack.Builder<String>({
                    hideLoading()
                    Navigation.findNavController(requireView().findViewById<MaterialButton>(R.id.btnNext))
                        .navigate(R.id.setBindFragment3)
                }, {
                    hideLoading()
                    // Clearing the field drops its length to zero, which through the watcher
                    // disables Next again.
                    requireView().findViewById<TextInputEditText>(R.id.et_code).text?.clear()
                })
            )
        }

        initTimer()
    }

    private fun initTimer() {
        requireView().findViewById<Chronometer>(R.id.btnSendCode).stop()
        // Captured and changed by the tick listener: the first tick turns 60 into 59 and shows
        // 59s, and the sixtieth tick reaches 0 and ends the countdown.
        var time = 60
        // Counts down on the send-code button and re-enables it after 60 ticks
        requireView().findViewById<Chronometer>(R.id.btnSendCode).also {
            it.text = "获取验证码"
        }.onChronometerTickListener = Chronometer.OnChronometerTickListener { cmt ->
            time--
            if (time <= 0) {
                cmt.text = "获取验证码"
                requireView().findViewById<Chronometer>(R.id.btnSendCode).stop()
                // Restored so the next successful send counts down from the full 60 again.
                time = 60
                requireView().findViewById<Chronometer>(R.id.btnSendCode).isEnabled = true
            } else {
                cmt.text = String.format("重新获取${time}s")
                requireView().findViewById<Chronometer>(R.id.btnSendCode).isEnabled = false
            }
        }

        // Starts disabled because the code field is empty until the user types.
        requireView().findViewById<MaterialButton>(R.id.btnNext).isEnabled = false
    }

    override fun getViewModelClass() = SetViewModel::class.java
}
