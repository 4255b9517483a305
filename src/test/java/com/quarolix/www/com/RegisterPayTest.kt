package com.quarolix.www.com

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.SPUtils
import com.quarolix.base.bean.user.UserProfileBean
import com.quarolix.base.bus.LiveDataBus
import com.quarolix.base.ui.activity.HtmlActivity
import com.quarolix.base.ui.dialog.ComToastDialogNew
import com.quarolix.test.Backend
import com.quarolix.test.latestToastText
import com.quarolix.test.waitUntil
import com.quarolix.www.com.ui.SplashActivity
import com.quarolix.www.com.ui.fragment.BindPhoneFragment
import com.quarolix.www.com.ui.fragment.RegisterStepInfo
import com.quarolix.www.com.ui.fragment.RegisterStepPay1Fragment
import com.quarolix.www.com.ui.fragment.RegisterStepPayLastFragment
import kotlinx.android.synthetic.main.fragment_bind_phone.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class RegisterPayTest {
    private val server = Backend.server
    private var screen: ActivityController<SplashActivity>? = null

    @After
    fun closeScreen() { screen?.close() }

    private fun current(): Fragment = screen!!.get().supportFragmentManager.primaryNavigationFragment!!
        .childFragmentManager.primaryNavigationFragment!!

    /** A new WeChat account that bound [tel] (as LoginTest.s7), on the first paid step. */
    private fun paidRegistration(tel: String) {
        SPUtils.getInstance("app").put("PolicyGrant", true)
        screen = Robolectric.buildActivity(SplashActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        LiveDataBus.get("weChatLogin").post("wx-code-pay-$tel")
        waitUntil("bind phone step") { current() is BindPhoneFragment }
        val bind = current() as BindPhoneFragment
        bind.editPhone.setText(tel)
        bind.btnSendCode.performClick()
        waitUntil("SMS code") { server.lastCode(tel) != null }
        bind.editCode.setText(server.lastCode(tel))
        bind.btnSubmit.performClick()
        waitUntil("paid registration") { current() is RegisterStepPay1Fragment }
    }

    private fun tap(id: Int) {
        current().requireView().findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun returnToApp() { screen!!.pause().resume() }

    /** S9: quiz, paywall at the server's price; unpaid stays, paid goes on to RegisterStepInfo. */
    @Test
    fun s9_quizPaywallThenProfile() {
        Backend.registeredUser("13800000092", 2, "w13800000092")  // someone for the paywall to recommend
        paidRegistration("13800000091")
        tap(R.id.image_man_step_pay1)
        val confirm = screen!!.get().supportFragmentManager.fragments.filterIsInstance<ComToastDialogNew>().single()
        confirm.requireView().findViewById<View>(R.id.btn_sure_sex).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        repeat(3) { tap(R.id.image_2_select_pay2); tap(R.id.btn_sure_pay2) }
        val last = current() as RegisterStepPayLastFragment
        assertEquals("￥30", last.requireView().findViewById<TextView>(R.id.text_new_money).text.toString())
        waitUntil("recommended users") { last.moveList.isNotEmpty() }

        val app = shadowOf(screen!!.get().application)
        app.clearNextStartedActivities()
        tap(R.id.btn_sure_add)
        val page = app.nextStartedActivity
        assertEquals(HtmlActivity::class.java.name, page.component!!.className)
        val url = page.getStringExtra("url")!!
        assertTrue(url, url.startsWith("${server.url()}/hw/build/index.html#/account/mod-pay-comb?tel=13800000091"))
        assertTrue(URL(url).readText().contains("payment is not available here"))
        returnToApp()
        waitUntil("unpaid answer") { latestToastText() == "未支付" }
        assertNull(app.nextStartedActivity)

        server.user("13800000091")!!.paid = true
        tap(R.id.btn_sure_add)
        assertEquals(HtmlActivity::class.java.name, app.nextStartedActivity.component!!.className)
        returnToApp()
        waitUntil("profile step") { app.peekNextStartedActivity() != null }
        val info = app.nextStartedActivity
        assertEquals(RegisterStepInfo::class.java.name, info.component!!.className)
        val bean = info.getParcelableExtra<UserProfileBean>("registerBean")!!
        assertEquals("13800000091", bean.tel)
        assertEquals(1, bean.sex)
        assertEquals(server.profile("13800000091")!!["access_token"], bean.access_token)
    }
}
