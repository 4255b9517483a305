/*
 * Login screen that wires each login button to a LoginViewModel call. All calls share
 * loginCallback: success goes to onLogin, failure only hides the loading indicator. Every button
 * except the guest entry first passes through granted, which checks the PolicyGrant flag in the
 * "app" SharedPreferences. WeChat auth codes arrive asynchronously on the weChatLogin LiveDataBus
 * channel, observed for the view's lifecycle.
 */
package com.quarolix.www.com.ui.fragment

import android.os.Build
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import com.alipay.sdk.app.AuthTask
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.quarolix.base.bean.user.UserProfileBean
import com.quarolix.base.bus.LiveDataBus
import com.quarolix.base.mv.base.BaseActivity
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.utils.HttpUtil
import com.quarolix.base.utils.DialogUtil
import com.quarolix.base.utils.JumpUtil
import com.quarolix.base.utils.UserUtil
import com.quarolix.www.com.R
import com.quarolix.www.com.ui.tourists.TouristsActivity
import com.quarolix.www.com.ui.dialog.AgreementDialog
import com.quarolix.www.com.ui.dialog.ScanQRCodeLoginDialog
import com.quarolix.www.com.utils.SecVerifyUtils
import com.quarolix.www.com.viewmodel.LoginViewModel
import com.quarolix.www.com.wxapi.WXEntryActivity
import com.mob.secverify.ResultCallback
import com.mob.secverify.datatype.VerifyResult
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.app_fragment_login.*

/**
 * The login screen (nav destination loginFragment): phone + SMS code, WeChat (app or QR code),
 * Alipay and one-tap carrier login, each behind the privacy terms (AgreementDialog, PolicyGrant).
 */
class LoginFragment : MvvmFragment<LoginViewModel>() {

    override fun getViewModelClass(): Class<LoginViewModel> = LoginViewModel::class.java

    override fun getLayout(): Int = R.layout.app_fragment_login

    private val loginCallback = CallBack.Builder<UserProfileBean>({ onLogin(it) }, { hideLoading() })

    override fun initEvent() {
        // At first open the terms are shown with no action attached. Later taps ask again through
        // granted for as long as PolicyGrant reads false.
        if (!SPUtils.getInstance("app").getBoolean("PolicyGrant")) AgreementDialog().show(childFragmentManager)
        tvSendCode.setOnClickListener { granted { sendCode() } }
        btnLogin.setOnClickListener { granted { login() } }
        ivWeChat.setOnClickListener { granted { weChatLogin() } }
        // The guest entry is the one button that skips the terms check.
        tvTourists.setOnClickListener { mActivity?.let { TouristsActivity.start(it) } }
        ivAlipay.setOnClickListener {
            // The showLoading here is undone by hideLoading in either branch of loginCallback.
            granted { mActivity?.let { showLoading(); mViewModel?.getAliLoginSign(AuthTask(it), loginCallback) } }
        }
        ivOneKey.setOnClickListener {
            // Works only when the host is a BaseActivity; otherwise the tap does nothing.
            granted {
                (mActivity as? BaseActivity)?.let { activity ->
                    SecVerifyUtils.verify(activity) { call ->
                        call.onComplete(object : ResultCallback.CompleteCallback<VerifyResult>() {
                            override fun handle(data: VerifyResult) {
                                // The carrier verification's opToken, operator and token are sent
                                // together with the device brand, unique id, model and OS version.
                                mViewModel?.secVerifyLogin(data.opToken, data.operator, data.token, null, Build.BRAND,
                                    HttpUtil.getUniqueId(activity), Build.MODEL, Build.VERSION.RELEASE, loginCallback)
                            }
                        })
                    }
                }
            }
        }
        // The WeChat app (WXEntryActivity) and the QR-code dialog both post the auth code here.
        LiveDataBus.get("weChatLogin", String::class.java).observe(viewLifecycleOwner, Observer { code ->
            mViewModel?.wxLogin(code, null, Build.BRAND, HttpUtil.getUniqueId(requireContext()),
                Build.MODEL, Build.VERSION.RELEASE, loginCallback)
        })
    }

    /** Runs [action] once the privacy terms are accepted, asking for them first if need be. */
    private fun granted(action: () -> Unit) {
        // The flag is read on every call, so once it is true later taps run the action directly.
        if (SPUtils.getInstance("app").getBoolean("PolicyGrant")) action()
        else AgreementDialog().apply { setCallback(action) }.show(childFragmentManager)
    }

    private fun sendCode() {
        val phone = etPhone.text.toString()
        // Only the length is checked: any 11 characters pass.
        if (phone.length != 11) {
            ToastUtils.showShort("请输入正确的手机号！")
            return
        }
        // Disabled at once to block repeat taps; it is re-enabled on failure or 60 s after
        // success.
        tvSendCode.isEnabled = false
        mViewModel?.sendCode(phone, CallBack.Builder<Any>({
            // One code a minute.
            tvSendCode.postDelayed({ tvSendCode?.isEnabled = true }, 60_000L)
        }, { tvSendCode.isEnabled = true }))
    }

    private fun login() {
        val phone = etPhone.text.toString()
        val code = etCode.text.toString()
        if (phone.length != 11) {
            ToastUtils.showShort("请输入正确的手机号！")
            return
        }
        // Any 6 characters pass; digits are not checked.
        if (code.length != 6) {
            ToastUtils.showShort("请输入6位验证码！")
            return
        }
        showLoading()
        mViewModel?.login(phone, code, null, Build.BRAND, HttpUtil.getUniqueId(requireContext()),
            Build.MODEL, Build.VERSION.RELEASE, loginCallback)
    }

    private fun weChatLogin() {
        val api = WXAPIFactory.createWXAPI(requireContext(), WXEntryActivity.WX_ID, false)
        // Without the WeChat app the user scans a QR code with WeChat on another phone instead.
        if (!api.isWXAppInstalled) {
            ScanQRCodeLoginDialog().show(childFragmentManager)
            return
        }
        // The app id is registered before the request is sent. WeChat echoes state "login" back
        // with its response.
        api.registerApp(WXEntryActivity.WX_ID)
        api.sendReq(SendAuth.Req().apply { scope = "snsapi_userinfo"; state = "login" })
    }

    /**
     * A registered user (is_new != 0) is saved and logged into IM, then the main screen opens; a new
     * one registers first, after binding a phone if the account came from WeChat or Alipay.
     */
    private fun onLogin(user: UserProfileBean) {
        hideLoading()
        // The token is stored before branching, so both registered and new users have it.
        UserUtil.setToken(user.access_token)
        if (user.is_new != 0) {
            mActivity?.let { mViewModel?.saveUser(it, user) }
            // The main screen opens only after IM login reports code 0. Otherwise an error dialog
            // shows the code and description, and the user stays on this screen.
            UserUtil.loginIm(user.id, user.sig) { code, desc ->
                if (code == 0) {
                    UserUtil.setSkin(user.sex)
                    JumpUtil.jumpMainActivity()
                    mActivity?.finish()
                } else mActivity?.let { DialogUtil.showErrorDialog(it, "登陆失败！", code, desc, "errors_im") }
            }
        } else {
            val bundle = Bundle()
            bundle.putParcelable("registerBean", user)
            Navigation.findNavController(requireView()).navigate(
                if (user.tel.isNullOrEmpty()) R.id.bindPhoneFragment else R.id.registerStep1Fragment, bundle)
        }
    }
}
