/*
 * Binds a phone number to the profile passed in through the intent. It checks for an 11-character
 * phone and a 6-character code, requests an SMS code through SetViewModel with a 60-second
 * countdown on the send button, and then submits the binding. initEventAndData reads the profile
 * extra and wires the watchers and click listeners, and initTimer resets the countdown. After a
 * successful bind the returned user either saves, logs into IM and opens MainActivity, or moves on
 * to the registration info step, carrying the stored profile forward.
 */
package com.quarolix.www.com.ui.fragment

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher

import androidx.navigation.Navigation

import com.blankj.utilcode.util.KeyboardUtils
import com.quarolix.base.bean.BaseBean
import com.quarolix.base.bean.user.UserProfileBean
import com.quarolix.base.bus.LiveDataBus
import com.quarolix.base.mv.mvvm.MvvmActivity
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.utils.DialogUtil
import com.quarolix.base.utils.JumpUtil
import com.quarolix.base.utils.UserUtil
import com.quarolix.user.viewmodel.fragment.SetViewModel
import com.quarolix.www.com.R
import com.quarolix.www.com.ui.MainActivity
import kotlinx.android.synthetic.main.fragment_bind_phone.*

class BindPhoneActivity : MvvmActivity<SetViewModel>() {

    // Assigned only from the "registerBean" extra. If that extra is absent, initEventAndData
    // returns before any listener that reads this field is set.
    private lateinit var userProfileBean: UserProfileBean

    override fun getViewModelClass(): Class<SetViewModel> {
        return SetViewModel::class.java
    }

    companion object {
        fun start(context: Context, userProfileBean: UserProfileBean) {
            // Stores the profile under "registerBean", the key initEventAndData reads back. No
            // "type" extra is added here, so type falls back to 0.
            context.startActivity(Intent(context, BindPhoneActivity::class.java).putExtra("registerBean", userProfileBean))
        }
    }

    override fun initEventAndData() {
        toolbar.setNavigationOnClickListener {
            finish()
        }
        if (intent == null) {
            return
        }
        // Returning here also skips initTimer and every listener, so only the toolbar back button
        // works.
        val extra: UserProfileBean = intent.getParcelableExtra("registerBean") ?: return
        userProfileBean = extra
        val type = intent?.getIntExtra("type", 0) ?: 0
        initTimer()
        editPhone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Buttons react only to exactly 11 characters, so 10 or 12 disables both. Submit
                // needs both fields complete, which is why each watcher checks the other field's
                // length.
                if (p0?.length != 11) {
                    btnSubmit.isEnabled = false
                    btnSendCode.isEnabled = false
                    return
                }
                textInputPhone.error = null
                btnSendCode.isEnabled = true
                if (editCode.text?.length == 6) {
                    btnSubmit.isEnabled = true
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })
        editCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Any length other than 6 disables submit. At 6, submit is enabled only if the
                // phone field also holds 11 characters.
                if (p0?.length != 6) {
                    btnSubmit.isEnabled = false
                    return
                }
                textInputCode.error = null
                if (editPhone.text?.length == 11) {
                    btnSubmit.isEnabled = true
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })
        btnSendCode.setOnClickListener {
            // The label doubles as state. While the countdown shows "重新获取Ns", taps do nothing, and
            // only the idle label allows a new request.
            if (btnSendCode.text == "获取验证码") {
                if (editPhone.text?.length == 11) {
                    // Disabled during the request. Both error overloads re-enable it, while on
                    // success the countdown ticks keep it disabled.
                    it.isEnabled = false
                    showLoading()
                    mViewModel?.sendCode(editPhone.text.toString(), object : CallBack<Any>() {
                        override fun onSuccess(data: Any) {
                            hideLoading()
                            // Starts the chronometer whose tick listener is set in initTimer.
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
                } else {
                    textInputPhone.error = "请输入正确的手机号！"
                }

            }
        }
        btnSubmit.setOnClickListener {
            KeyboardUtils.hideSoftInput(it)
            // The same length checks are repeated so a tap with incomplete fields shows the field
            // error instead of calling the server.
            if (editPhone.text?.length != 11) {
                textInputPhone.error = "请输入正确的手机号！"
                return@setOnClickListener
            }
            if (editCode.text?.length != 6) {
                textInputCode.error = "请输入6位验证码！"
                return@setOnClickListener
            }
            showLoading()
            mViewModel?.bindPhoneAsync(
                editPhone.text.toString(),
                editCode.text.toString(),
                type,
                CallBack.Builder({ data ->
                    hideLoading()
                    val user = data.user
                    if (user != null) {
                        // An empty sig from the server is replaced with the one already held,
                        // since loginIm below uses user.sig.
                        if (user.sig.isNullOrEmpty()) {
                            user.sig = userProfileBean.sig
                        }
                        UserUtil.setToken(user.access_token)
                        userProfileBean = user
                        // A nonzero is_new saves the user and logs into IM before opening
                        // MainActivity. Zero sends the returned user to the registration info
                        // step.
                        if(user.is_new != 0){
                            mViewModel?.saveUser(this, user)
                            UserUtil.loginIm(user.id, user.sig) { code, message ->
                                if (code == 0) {
                                    UserUtil.setSkin(user.sex)
                                    LiveDataBus.get("refresh").post(true)
                                    MainActivity.start(this@BindPhoneActivity)
                                    finish()
                                } else {
                                    DialogUtil.showErrorDialog(
                                        this@BindPhoneActivity,
                                        "登陆失败！",
                                        code,
                                        message,
                                        "errors_im"
                                    )
                                }
                            }
                        }else{
                            JumpUtil.jumpRegisterStepInfo(userProfileBean)
                        }

                    } else if(!data.tel.isNullOrEmpty()) {
                        userProfileBean.tel = data.tel
                        JumpUtil.jumpRegisterStepInfo(userProfileBean)
                    }
                }, {
                    hideLoading()
                })
            )
        }
    }

    private fun initTimer() {
        btnSendCode.stop()
        // count is captured by the tick listener and survives between countdowns. Each tick lowers
        // it, so the first shows "重新获取59s". When it reaches 0 the label is restored, the
        // chronometer stops, count returns to 60 and the button is re-enabled.
        var count = 60
        btnSendCode.text = "获取验证码"
        btnSendCode.setOnChronometerTickListener {
            count--
            if (count <= 0) {
                it.text = "获取验证码"
                btnSendCode.stop()
                count = 60
                btnSendCode.isEnabled = true
            } else {
                // String.format gets no arguments here, so the result is just the interpolated
                // text.
                it.text = String.format("重新获取${count}s")
                btnSendCode.isEnabled = false
            }
        }
        //初始化按钮状态
        btnSubmit.isEnabled = false
    }

    // Supplies the layout whose synthetic views (toolbar, editPhone, btnSendCode and others) this
    // activity uses.
    override fun getLayout(): Int = R.layout.fragment_bind_phone
}
