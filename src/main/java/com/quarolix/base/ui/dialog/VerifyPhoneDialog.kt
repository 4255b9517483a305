/*
 * Shows a bottom-anchored phone verification dialog with a phone field, a code field and a
 * send-code button that is also a countdown Chronometer. Typing an 11-character phone enables the
 * button. Clicking it asks the view model to send a code and starts the countdown. Once the code
 * field holds 6 characters, the dialog submits the code automatically. On success it dismisses and
 * reports the returned string through the listener. On error it clears both fields so the user
 * starts over.
 */
package com.quarolix.base.ui.dialog

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Chronometer
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.quarolix.base.R
import com.quarolix.base.bean.BaseBean
import com.quarolix.base.mv.mvvm.MvvmDialog
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.ui.vm.SafetyVerifyViewModel
import org.jetbrains.anko.find

class VerifyPhoneDialog : MvvmDialog<SafetyVerifyViewModel>() {

    init {
        setGravity(Gravity.BOTTOM)
    }

    /**
     * Receives the verification result. It may be null, in which case a successful verification
     * still dismisses the dialog but reports to no one.
     */
    private var listener: OnListener? = null

    override fun getViewModelClass(): Class<SafetyVerifyViewModel> = SafetyVerifyViewModel::class.java

    override fun getLayout(): Int = R.layout.dialog_verify_phone

    override fun initEventAndData() {
        // Asks for the soft keyboard to be shown as soon as the dialog window appears.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        arguments?.let { bundle ->
            requireView().find<TextView>(R.id.title).text = bundle.getString("title")
            // Subtitle is optional: it is made visible only when a non-null string was supplied,
            // otherwise the view keeps the visibility set by the layout.
            bundle.getString("subTitle")?.let {
                requireView().find<TextView>(R.id.subTitle).visibility = View.VISIBLE
                requireView().find<TextView>(R.id.subTitle).text = it
            }
            requireView().find<TextView>(R.id.description).text = bundle.getString("description")
        }
        // Must run before the click listener is used, because the click handler only acts when the
        // button text equals the idle label that initTimer writes.
        initTimer()

        requireView().find<TextInputEditText>(R.id.editPhone).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // Only the length is checked, so any 11 characters count as a valid phone. Any
                // other length, including empty, disables the button.
                if (editable != null && editable.length == 11) {
                    requireView().find<TextInputLayout>(R.id.input1).error = null
                    btnSendCodeEnabled(true)
                } else {
                    btnSendCodeEnabled(false)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })
        requireView().find<TextInputEditText>(R.id.editCode).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // Reaching exactly 6 characters triggers submission with no button press. Other
                // lengths are ignored, so deleting and retyping a digit submits again.
                if (editable != null && editable.length == 6) {
                    requireView().find<TextInputLayout>(R.id.input2).error = null
                    val phone = requireView().find<TextInputEditText>(R.id.editPhone).text
                    // The phone is re-checked here because the code can be typed while the phone
                    // field is incomplete. In that case no request is made.
                    if (phone == null || phone.length != 11) {
                        requireView().find<TextInputLayout>(R.id.input1).error = "请输入正确的手机号！"
                        return
                    }
                    showLoading()
                    // Only the typed code text is handed to the view model in this call.
                    mViewModel?.verifyPhoneAsync(editable.toString(), object : CallBack<String>() {
                        override fun onSuccess(data: String) {
                            dismiss()
                            hideLoading()
                            listener?.onComplete(this@VerifyPhoneDialog,data)
                        }
                        override fun onErr(errData: BaseBean<String>) {
                            hideLoading()
                            // Clearing the phone drops it below 11 characters, which makes the
                            // phone watcher disable the send button.
                            requireView().find<TextInputEditText>(R.id.editPhone).text?.clear()
                            requireView().find<TextInputEditText>(R.id.editCode).text?.clear()
                            super.onErr(errData)
                        }
                    })
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })

        // While counting down, the text is the countdown label, so clicks do nothing even if the
        // phone watcher has re-enabled the button.
        requireView().find<Chronometer>(R.id.btnSendCode).setOnClickListener { view ->
            if (requireView().find<Chronometer>(R.id.btnSendCode).text == "获取验证码") {
                val phone = requireView().find<TextInputEditText>(R.id.editPhone).text
                if (phone == null || phone.length != 11) {
                    requireView().find<TextInputLayout>(R.id.input1).error = "请输入正确的手机号！"
                } else {
                    // Disabled before the request to block double sends. Both error overloads
                    // re-enable it, and on success the countdown ticks keep it disabled.
                    view.isEnabled = false
                    showLoading()
                    mViewModel?.sendCode(requireView().find<TextInputEditText>(R.id.editPhone).text.toString(), object : CallBack<Any>() {
                        override fun onSuccess(data: Any) {
                            hideLoading()
                            requireView().find<Chronometer>(R.id.btnSendCode).start()
                        }
                        override fun onErr(errCode: Int, errorDesc: String) {
                            super.onErr(errCode, errorDesc)
                            view.isEnabled = true
                            hideLoading()
                        }
                        override fun onErr(errData: BaseBean<Any>) {
                            super.onErr(errData)
                            view.isEnabled = true
                            hideLoading()
                        }
                    })
                }
            }
        }
    }

    private fun initTimer() {
        requireView().find<Chronometer>(R.id.btnSendCode).stop()
        // Seconds left in the resend countdown
        var time = 60
        requireView().find<Chronometer>(R.id.btnSendCode).text = "获取验证码"
        // The tick listener fires about once per second and shares the captured time counter
        // across ticks. The first tick shows 59s, and the sixtieth brings time to 0. At that point
        // it restores the idle label, stops the timer, resets to 60 and re-enables the button.
        requireView().find<Chronometer>(R.id.btnSendCode).setOnChronometerTickListener { chronometer ->
            time--
            if (time <= 0) {
                chronometer.text = "获取验证码"
                requireView().find<Chronometer>(R.id.btnSendCode).stop()
                time = 60
                btnSendCodeEnabled(true)
            } else {
                val text = String.format("重新获取" + time + "s")
                chronometer.text = text
                btnSendCodeEnabled(false)
            }
        }
    }

    private fun btnSendCodeEnabled(enabled: Boolean) {
        requireView().find<Chronometer>(R.id.btnSendCode).isEnabled = enabled
    }

    interface OnListener {
        fun onComplete(dialog: VerifyPhoneDialog, data:String)
    }

    /**
     * Returns this so the call can be chained after newInstance.
     */
    fun setListener(listener: OnListener): VerifyPhoneDialog {
        this.listener = listener
        return this
    }

    companion object {
        @JvmStatic
        fun newInstance(title: String = "", subTitle: String? = null, description: String = ""): VerifyPhoneDialog {
            // Passes the values as fragment arguments so initEventAndData can read them. A null
            // subTitle leaves the subtitle hidden.
            val dialog = VerifyPhoneDialog()
            val args = Bundle()
            args.putString("title", title)
            args.putString("subTitle", subTitle)
            args.putString("description", description)
            dialog.arguments = args
            return dialog
        }
    }
}
