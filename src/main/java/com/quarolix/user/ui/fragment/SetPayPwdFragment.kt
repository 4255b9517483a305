/*
 * Drives a form for setting a six-digit payment password from a phone number, the password typed
 * twice and a six-digit SMS code. Text watchers set or clear the error on each field's
 * TextInputLayout as input reaches the expected length. A Chronometer serves as the send-code
 * button, and initTimer gives it a 60-second countdown. Sending the code and submitting go through
 * PaySafetyViewModel with CallBack objects. A successful submit marks the shared paySafety value
 * as having a pay password, then navigates up once the confirmation dialog is dismissed.
 */
package com.quarolix.user.ui.fragment

import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import android.widget.Chronometer

import androidx.navigation.Navigation

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.quarolix.base.bean.BaseBean
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.utils.DialogUtil
import com.quarolix.user.R
import com.quarolix.user.viewmodel.activity.PaySafetyViewModel
import kotlinx.android.synthetic.main.user_fragment_set_pay_pwd.*

class SetPayPwdFragment : MvvmFragment<PaySafetyViewModel>() {

    // Tells MvvmFragment which ViewModel class to create for mViewModel.
    override fun getViewModelClass(): Class<PaySafetyViewModel> {
        return PaySafetyViewModel::class.java
    }

    override fun getLayout(): Int {
        return R.layout.user_fragment_set_pay_pwd
    }


    // initTimer runs before any listener is attached, so the send-code button has its idle text
    // and tick handler before a click can start it.
    override fun initEvent() {
        initTimer()
        // The send-code button is enabled only while the phone field holds exactly 11 characters:
        // typing the 11th enables it, and deleting one disables it again. Only the length is
        // checked, not whether the characters are digits.
        getView<TextInputEditText>(R.id.editPhone).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                if (p0?.length == 11) {
                    getView<TextInputLayout>(R.id.input1).apply {
                        error = null
                    }

                    btnSendCodeEnabled(true)
                } else {
                    btnSendCodeEnabled(false)
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        })
        // The password error is cleared only once six characters are present, so shorter input
        // leaves any earlier error showing.
        getView<TextInputEditText>(R.id.editPwd).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                if (p0?.length == 6) {
                    getView<TextInputLayout>(R.id.input2).apply {
                        error = null
                    }
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        })
        // The confirmation is compared with the first password only when it reaches six
        // characters. Editing the first field afterwards does not re-run this check, so the submit
        // handler repeats it.
        getView<TextInputEditText>(R.id.editPwd2).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                if (p0?.length == 6) {
                    if (p0.toString() != editPwd.text.toString()) {
                        getView<TextInputLayout>(R.id.input3).apply {
                            error = "两次输入密码不一致！"
                        }
                    } else {
                        getView<TextInputLayout>(R.id.input3).apply {
                            error = null
                        }
                    }
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        })
        getView<TextInputEditText>(R.id.editCode).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                if (p0?.length == 6) {
                    getView<TextInputLayout>(R.id.input4).apply {
                        error = null
                    }
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        })

        // The Chronometer's text acts as its state. A click does anything only while the idle
        // label is shown, so taps during the countdown are ignored.
        getView<Chronometer>(R.id.btnSendCode).setOnClickListener {
            if (getView<Chronometer>(R.id.btnSendCode).text == "获取验证码") {
                if (editPhone.text?.length == 11) {
                    // Disabling the button before the request stops repeated taps from sending
                    // twice. Both error paths re-enable it.
                    it.isEnabled = false
                    showLoading()
                    mViewModel?.sendCode(editPhone.text.toString(), object : CallBack<Any>() {
                        override fun onSuccess(data: Any) {
                            hideLoading()
                            // Starting the chronometer begins the ticks. The listener from
                            // initTimer then runs the countdown and re-enables the button when it
                            // reaches zero.
                            getView<Chronometer>(R.id.btnSendCode).start()
                        }

                        override fun onErr(errCode: Int, errorDesc: String) {
                            super.onErr(errCode, errorDesc)
                            it.isEnabled = true
                            hideLoading()
                        }

                        // Both onErr overloads are overridden because CallBack can report a
                        // failure either as a code and description or as a BaseBean.
                        override fun onErr(errData: BaseBean<Any>) {
                            super.onErr(errData)
                            it.isEnabled = true
                            hideLoading()
                        }
                    })
                } else {
                    getView<TextInputLayout>(R.id.input1).apply {
                        error = "请输入正确的手机号！"
                    }
                }
            }
        }

        // Checks run in order: phone, password length, confirmation length, match, code. The
        // handler stops at the first failure and puts the error on that field's layout. Only the
        // password-length failure also shows a toast.
        getView<MaterialButton>(R.id.btnSubmit).setOnClickListener {
            KeyboardUtils.hideSoftInput(it)
            if (editPhone.text?.length == 11) {
                if (editPwd.text?.length != 6) {
                    getView<TextInputLayout>(R.id.input2).apply {
                        error = "请输入6位数字密码！"
                    }
                    ToastUtils.showShort("请输入6位数字密码！")
                    return@setOnClickListener
                }
                if (editPwd2.text?.length != 6) {
                    getView<TextInputLayout>(R.id.input3).apply {
                        error = "请再次输入6位数字密码！"
                    }
                    return@setOnClickListener
                }

                if (editPwd.text.toString() != editPwd2.text.toString()) {
                    getView<TextInputLayout>(R.id.input3).apply {
                        error = "两次输入密码不一致！"
                    }
                    return@setOnClickListener
                }

                if (editCode.text?.length != 6) {
                    getView<TextInputLayout>(R.id.input4).apply {
                        error = "请输入6位验证码！"
                    }
                    return@setOnClickListener
                }

                showLoading()
                // The code is passed by position and the confirmation field as pwd. Because of the
                // match check above, pwd equals the first password by this point.
                mViewModel?.setPwd(
                    editCode.text.toString(),
                    pwd = editPwd2.text.toString(),
                    callBack = object : CallBack<Any>() {
                        override fun onSuccess(data: Any) {
                            hideLoading()
                            // Writes into the existing paySafety value in place, so other users of
                            // that shared value see the pay status as 1. The null-safe calls skip
                            // this step if no value is loaded.
                            mViewModel?.paySafety?.value?.is_pay_status = 1
                            DialogUtil.showAlertDialog(
                                mActivity,
                                "提示",
                                "支付密码设置成功！",
                                dismissListener = object : DialogInterface.OnDismissListener {
                                    override fun onDismiss(p0: DialogInterface?) {
                                        // Navigation waits for the dialog to be dismissed, so the
                                        // user sees the message before the screen closes.
                                        Navigation.findNavController(getView<MaterialButton>(R.id.btnSubmit)).navigateUp()
                                    }
                                })

                        }
                    })
            } else {
                getView<TextInputLayout>(R.id.input1).apply {
                    error = "请输入正确的手机号！"
                }
            }
        }
    }

    // s is captured by the tick lambda and keeps its value across ticks. Each tick lowers it by
    // one, so 60 ticks after start() it reaches 0, and it is then reset to 60 for the next
    // countdown.
    private fun initTimer() {
        val time = 60
        var s = time
        // Stopping the chronometer and setting the idle label leave the button stopped and idle
        // whenever initEvent runs. The tick listener then writes its own text on every tick.
        getView<Chronometer>(R.id.btnSendCode).stop()
        getView<Chronometer>(R.id.btnSendCode).text = "获取验证码"
        // Counts the resend delay down by one second per tick, then re-enables the button
        getView<Chronometer>(R.id.btnSendCode).onChronometerTickListener =
            Chronometer.OnChronometerTickListener {
                s--

                if (s <= 0) {
                    it.text = "获取验证码"
                    getView<Chronometer>(R.id.btnSendCode).stop()
                    s = time
                    btnSendCodeEnabled(true)
                } else {
                    it.text = String.format("重新获取" + s + "s")
                    btnSendCodeEnabled(false)
                }
            }
    }

    // The only place that enables or disables the send-code button. Both the phone watcher and the
    // timer call it, so a phone edit during a countdown can change the button's enabled state.
    private fun btnSendCodeEnabled(enabled: Boolean) {
        getView<Chronometer>(R.id.btnSendCode).isEnabled = enabled
    }

    // If the host activity was started with the "setPwd" extra set to true, back finishes the
    // whole activity instead of leaving only this screen, and returning true marks the back press
    // as handled. Otherwise the default handling applies.
    override fun onBackPressed(): Boolean {
        if (mActivity?.intent?.getBooleanExtra("setPwd", false) == true) {
            mActivity?.finish()
            return true
        } else {
            return super.onBackPressed()
        }
    }

}
