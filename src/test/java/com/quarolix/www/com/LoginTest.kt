package com.quarolix.www.com

import android.os.Looper
import androidx.navigation.Navigation
import com.blankj.utilcode.util.SPUtils
import com.quarolix.base.bean.user.UserProfileBean
import com.quarolix.base.bus.LiveDataBus
import com.quarolix.test.Backend
import com.quarolix.test.latestToastText
import com.quarolix.test.waitUntil
import com.quarolix.www.com.ui.SplashActivity
import com.quarolix.www.com.ui.dialog.AgreementDialog
import com.quarolix.www.com.ui.dialog.ScanQRCodeLoginDialog
import com.quarolix.www.com.ui.fragment.BindPhoneFragment
import com.quarolix.www.com.ui.fragment.LoginFragment
import com.quarolix.www.com.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.diffdev.OAuthErrCode
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import kotlinx.android.synthetic.main.app_fragment_login.*
import kotlinx.android.synthetic.main.fragment_bind_phone.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val server = Backend.server
    private lateinit var activity: SplashActivity
    private var screen: ActivityController<SplashActivity>? = null

    /** Screens of earlier tests would still answer the shared bus and server: close them. */
    @After
    fun closeScreen() { screen?.close() }

    private fun loginScreen(policyGranted: Boolean = true): LoginFragment {
        SPUtils.getInstance("app").put("PolicyGrant", policyGranted)
        screen = Robolectric.buildActivity(SplashActivity::class.java).setup()
        activity = screen!!.get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments
            .filterIsInstance<LoginFragment>().single()
    }

    private fun destination() = Navigation.findNavController(activity, R.id.nav_main_fragment).currentDestination!!.id

    private fun LoginFragment.sendCode(phone: String): String {
        etPhone.setText(phone)
        tvSendCode.performClick()
        waitUntil("SMS code") { server.lastCode(phone) != null && tvSendCode.isEnabled.not() }
        return server.lastCode(phone)!!
    }

    /** S3: a new phone gets a code, logs in with it and goes on to register with its profile. */
    @Test
    fun s3_phoneAndSmsCodeLogin() {
        val login = loginScreen()
        val code = login.sendCode("13800000001")
        login.etCode.setText(code)
        login.btnLogin.performClick()
        waitUntil("register step") { destination() == R.id.registerStep1Fragment }
        val args = Navigation.findNavController(activity, R.id.nav_main_fragment).currentBackStackEntry!!.arguments!!
        assertEquals("13800000001", args.getParcelable<UserProfileBean>("registerBean")!!.tel)
    }

    @Test
    fun s3_wrongSmsCodeIsRefused() {
        val login = loginScreen()
        val code = login.sendCode("13800000002")
        login.etCode.setText(if (code == "000000") "111111" else "000000")
        login.btnLogin.performClick()
        waitUntil("refusal") { ShadowToast.getLatestToast() != null }
        assertEquals(R.id.loginFragment, destination())
    }

    /** S4: until the privacy terms are accepted no login starts; accepting stores PolicyGrant and goes on. */
    @Test
    fun s4_privacyTermsGateTheLogin() {
        val login = loginScreen(policyGranted = false)
        login.etPhone.setText("13800000003")
        login.tvSendCode.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, server.lastCode("13800000003"))
        val dialog = login.childFragmentManager.fragments.filterIsInstance<AgreementDialog>().last()
        dialog.mView.findViewById<android.view.View>(R.id.btn_sure).performClick()
        assertTrue(SPUtils.getInstance("app").getBoolean("PolicyGrant"))
        waitUntil("SMS code") { server.lastCode("13800000003") != null }
    }

    /** S5: WeChat hands its auth code to WXEntryActivity, the login screen logs in with it. */
    @Test
    fun s5_weChatAppLogin() {
        loginScreen()
        // WeChat's part: its SDK channel delivers a SendAuth response to the app's WXEntryActivity.
        val bundle = android.os.Bundle()
        SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "wx-code-1" }.toBundle(bundle)
        MMessageActV2.send(activity, MMessageActV2.Args().apply {
            targetPkgName = activity.packageName
            targetClassName = WXEntryActivity::class.java.name
            content = "weixin://sendresp?appid=${WXEntryActivity.WX_ID}"
            this.bundle = bundle
        })
        val intent = shadowOf(activity.application).nextStartedActivity.putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup().get()
        assertTrue(entry.isFinishing)
        waitUntil("bind phone step") { destination() == R.id.bindPhoneFragment }
    }

    /** S5: without the WeChat app, the QR dialog takes a ticket from the server; a scan logs in. */
    @Test
    fun s5_weChatQrCodeLogin() {
        val login = loginScreen()
        login.ivWeChat.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = login.childFragmentManager.fragments.filterIsInstance<ScanQRCodeLoginDialog>().single()
        dialog.onAuthFinish(OAuthErrCode.WechatAuth_Err_OK, "wx-code-2")
        waitUntil("bind phone step") { destination() == R.id.bindPhoneFragment }
    }

    /** S7: a new WeChat account binds a phone with an SMS code, then goes on to the paid registration. */
    @Test
    fun s7_bindPhoneAfterThirdPartyLogin() {
        loginScreen()
        LiveDataBus.get("weChatLogin").post("wx-code-3")
        waitUntil("bind phone step") { destination() == R.id.bindPhoneFragment }
        val bind = activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.primaryNavigationFragment as BindPhoneFragment
        bind.editPhone.setText("13800000007")
        bind.btnSendCode.performClick()
        waitUntil("SMS code") { server.lastCode("13800000007") != null }
        bind.editCode.setText(server.lastCode("13800000007"))
        bind.btnSubmit.performClick()
        waitUntil("paid registration") { destination() == R.id.registerStepPay1Fragment }
    }

    /** S6: Alipay and the carrier's one-tap login are sign-in stand-ins that refuse: the user stays. */
    @Test
    fun s6_alipayAndOneTapAreRefused() {
        val login = loginScreen()
        login.ivAlipay.performClick()
        waitUntil("Alipay's refusal") { latestToastText()?.startsWith("授权失败") == true }
        login.ivOneKey.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.loginFragment, destination())
        assertFalse(activity.isFinishing)
    }
}
