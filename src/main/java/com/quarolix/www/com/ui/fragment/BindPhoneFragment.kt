/*
 * Binds a phone number to the profile passed in under "registerBean", using an SMS code, then
 * sends the user on. Listeners are attached only when that argument exists. Text watchers enable
 * the buttons once the phone has 11 characters and the code has 6. Send-code asks the view model
 * for a code and starts a countdown on the button. Submit calls bindPhoneAsync, stores the
 * returned token and, depending on is_new, either logs into IM and opens MainActivity or moves to
 * registerStepPay1Fragment with the updated profile.
 */
package com.quarolix.www.com.ui.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher

import androidx.navigation.Navigation

import com.blankj.utilcode.util.KeyboardUtils
import com.quarolix.base.bean.BaseBean
import com.quarolix.base.bean.user.BindPhone
import com.quarolix.base.bean.user.UserProfileBean
import com.quarolix.base.bus.LiveDataBus
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.utils.DialogUtil
import com.quarolix.base.utils.UserUtil
import com.quarolix.user.viewmodel.fragment.SetViewModel
import com.quarolix.www.com.R
import com.quarolix.www.com.ui.MainActivity
import kotlinx.android.synthetic.main.fragment_bind_phone.*

class BindPhoneFragment : MvvmFragment<SetViewModel>() {

    override fun getViewModelClass(): Class<SetViewModel> {
        return SetViewModel::class.java
    }
    // Assigned only inside the registerBean branch of initEvent, before any listener that reads it
    // is attached; reading it anywhere else without that argument throws.
    private lateinit var userProfileBean: UserProfileBean
    override fun initEvent() {
        toolbar.setNavigationOnClickListener {
            Navigation.findNavController(toolbar).navigateUp()
        }
        // Without a parcelable registerBean none of the setup below runs, so the timer label and
        // both button listeners stay as the layout defines them.
        arguments?.getParcelable<UserProfileBean>("registerBean")?.let {
            userProfileBean = it
            // A missing "type" also yields 0; the value is only forwarded to bindPhoneAsync.
            val type = arguments?.getInt("type") ?: 0
            initTimer()
            editPhone.addTextChangedListener(object : TextWatcher{
                override fun afterTextChanged(s: Editable?) {
                    // Exactly 11 characters counts as valid; 10 or 12 disables both buttons.
                    // Submit is re-enabled here only if the code field already holds 6 characters.
                    if (s?.length == 11) {
                        textInputPhone.error = null
                        btnSendCode.isEnabled = true
                        // Needed because the code watcher may have run earlier while the phone was
                        // still short and left submit disabled.
                        if (editCode.text?.length == 6) {
                            btnSubmit.isEnabled = true
                        }
                    } else {
                        btnSubmit.isEnabled = false
                        btnSendCode.isEnabled = false
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

            })
            editCode.addTextChangedListener(object : TextWatcher{
                override fun afterTextChanged(s: Editable?) {
                    // Mirrors the phone watcher, so submit is enabled only when both lengths
                    // match, whichever field is edited last.
                    if (s?.length == 6) {
                        textInputCode.error = null
                        if (editPhone.text?.length == 11) {
                            btnSubmit.isEnabled = true
                        }
                    } else {
                        btnSubmit.isEnabled = false
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            })
            btnSendCode.setOnClickListener {
                // While the countdown runs the label is "重新获取Ns", so this check makes clicks
                // during the countdown do nothing.
                if (btnSendCode.text == "获取验证码") {
                    if (editPhone.text?.length != 11) {
                        textInputPhone.error = "请输入正确的手机号！"
                        return@setOnClickListener

                    }
                    // The button is disabled to block repeat requests; each error overload
                    // re-enables it, and on success the countdown keeps it disabled.
                    it.isEnabled = false
                    showLoading()
                    mViewModel?.sendCode(editPhone.text.toString(), object : CallBack<Any>(){
                        override fun onSuccess(data: Any) {
                            hideLoading()
                            btnSendCode.start()
                        }

                        override fun onErr(errCode: Int, errorDesc: String) {
                            super.onErr(errCode, errorDesc)
                            it.isEnabled = true
                            hideLoading()
                        }

                        override fun onErr(errData: BaseBean<Any>) {
                            super.onErr(errData)
                            it.isEnabled = true
                            hideLoading()
                        }
                    })
                }
            }

            // Validation is repeated here because the button state can be stale; each failing
            // check sets an error on its field and stops before any request.
            btnSubmit.setOnClickListener {
                KeyboardUtils.hideSoftInput(it)
                if (editPhone.text?.length != 11){
                    textInputPhone.error = "请输入正确的手机号！"
                    return@setOnClickListener
                }
                if (editCode.text?.length != 6){
                    textInputCode.error = "请输入6位验证码！"
                    return@setOnClickListener
                }
                showLoading()
                mViewModel?.bindPhoneAsync(editPhone.text.toString(), editCode.text.toString(),
                    type,
                    CallBack.Builder<BindPhone>({
                        hideLoading()
                        it.user?.let { it1 ->

                            if (it1.sig.isNullOrEmpty()) {
                                it1.sig = userProfileBean.sig
                            }

                            // The token is saved before branching, so both the login path and the
                            // registration path run with it.
                            UserUtil.setToken(it1.access_token)
                            userProfileBean = it1
                            // A nonzero is_new leads straight to login; 0 continues the
                            // registration flow.
                            if (it1.is_new != 0) {

                                mActivity?.let { activity ->
                                    mViewModel?.saveUser(activity, it1)
                                }
                                // Only when IM login returns code 0 are the skin set, "refresh"
                                // posted, MainActivity opened and this activity finished; any
                                // other code shows an error dialog and the user stays here.
                                UserUtil.loginIm(it1.id, it1.sig){code, desc ->
                                    if (code == 0) {
                                        UserUtil.setSkin(it1.sex)
                                        LiveDataBus.get("refresh").post(true)
                                        MainActivity.start(mActivity)
                                        mActivity?.finish()
                                    } else {
                                        mActivity?.let { activity ->
                                            DialogUtil.showErrorDialog(
                                                activity,
                                                "登陆失败！",
                                                code,
                                                desc,
                                                "errors_im"
                                            )
                                        }

                                    }

                                }
                            }
                            else {
                                // Forwards the updated profile and passes invUserId through
                                // unchanged from this fragment's arguments.
                                val controller = Navigation.findNavController(toolbar)
                                val bundle = Bundle()
                                bundle.putParcelable("registerBean", userProfileBean)
                                bundle.putString("invUserId", arguments?.getString("invUserId"))
                                controller.navigate(R.id.registerStepPay1Fragment, bundle)
                            }
                        } ?: it.let {bindPhone ->
                            //跳到绑定之前的信息
                            bindPhone.tel?.let {
                                // With no user in the response, only a non-empty tel moves on; a
                                // null or empty tel leaves the screen as it is with loading
                                // hidden.
                                if (it.isNotEmpty()){
                                    userProfileBean.tel = bindPhone.tel
                                    val controller = Navigation.findNavController(toolbar)
                                    val bundle = Bundle()
                                    bundle.putParcelable("registerBean", userProfileBean)
                                    bundle.putString("invUserId", arguments?.getString("invUserId"))
                                    controller.navigate(R.id.registerStepPay1Fragment, bundle)

                                }

                            }

                        }
                    }, {

                        // The failure callback only hides loading; any error message comes from
                        // CallBack.
                        hideLoading()
                    })
                )

            }
        }
    }
    private fun initTimer(){
        // Stopping first halts any countdown already running before the counter and label are
        // reset.
        btnSendCode.stop()
        // time is captured by the tick listener; from 60, tick 1 shows 59s, tick 59 shows 1s, and
        // tick 60 reaches 0, restores the label, stops and re-enables the button.
        var time = 60

        btnSendCode.text = "获取验证码"
        btnSendCode.setOnChronometerTickListener {
            time--
            if (time <= 0) {
                it.text = "获取验证码"
                btnSendCode.stop()
                time = 60
                btnSendCode.isEnabled = true
            } else {
                // With no format arguments, String.format just returns the interpolated text.
                it.text = String.format("重新获取${time}s")
                btnSendCode.isEnabled = false
            }
        }
        // Submit starts disabled until the watchers see a valid phone and code.
        btnSubmit.isEnabled = false
    }
    override fun getLayout(): Int {
        return R.layout.fragment_bind_phone
    }
}
