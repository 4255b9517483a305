/*
 * Walks the paid registration path against Backend.server: a WeChat login bound to a new phone,
 * the man's quiz, the paywall page and the RegisterStepInfo profile form. paidRegistration brings
 * the splash screen to the first paid step and quizDone carries it on to the paywall. The tests
 * then set the server's paid flag and pause and resume the screen to see whether the app moves on.
 * RegisterStepInfo runs in a second controller, infoScreen, built from the intent the splash
 * screen recorded, and closeScreen closes both after each test.
 */
package com.quarolix.www.com

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.SPUtils
import com.quarolix.base.bean.user.UserProfileBean
import com.quarolix.base.bus.LiveDataBus
import com.quarolix.base.ui.activity.HtmlActivity
import com.quarolix.base.ui.dialog.ComToastDialogNew
import com.quarolix.base.utils.XUtils
import com.quarolix.test.Backend
import com.quarolix.test.latestToastText
import com.quarolix.test.pickNumber
import com.quarolix.test.pictureResult
import com.quarolix.test.startedActivities
import com.quarolix.test.submitPicker
import com.quarolix.test.waitUntil
import com.quarolix.www.com.ui.MainActivity
import com.quarolix.www.com.ui.SplashActivity
import com.quarolix.www.com.ui.fragment.BindPhoneFragment
import com.quarolix.www.com.ui.fragment.RegisterStepInfo
import com.quarolix.www.com.ui.fragment.RegisterStepPay1Fragment
import com.quarolix.www.com.ui.fragment.RegisterStepPayLastFragment
import kotlinx.android.synthetic.main.app_fragment_register_step_pay_info.*
import kotlinx.android.synthetic.main.fragment_bind_phone.*
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class RegisterPayTest {
    private val server = Backend.server
    private var screen: ActivityController<SplashActivity>? = null
    /**
     * Stays null in a test that never reaches the profile form; the ?. calls in closeScreen allow
     * either controller to be missing.
     */
    private var infoScreen: ActivityController<RegisterStepInfo>? = null

    @After
    fun closeScreen() { screen?.close(); infoScreen?.close() }

    /**
     * The fragment shown by the navigation host inside the splash screen; the !! calls throw if
     * paidRegistration has not built the screen yet.
     */
    private fun current(): Fragment = screen!!.get().supportFragmentManager.primaryNavigationFragment!!
        .childFragmentManager.primaryNavigationFragment!!

    /** A new WeChat account that bound [tel] (as LoginTest.s7), on the first paid step. */
    private fun paidRegistration(tel: String) {
        // Terms are marked accepted first, so the login screen does not stop at the agreement
        // dialog.
        SPUtils.getInstance("app").put("PolicyGrant", true)
        screen = Robolectric.buildActivity(SplashActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        // The code is made from the phone, for example wx-code-pay-13800000091, so each test posts
        // a distinct code.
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

    /**
     * Clicks in the current fragment's view, then drains the looper so the next tap finds the
     * fragment the click led to.
     */
    private fun tap(id: Int) {
        current().requireView().findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Pauses and resumes the splash screen, as on coming back from the payment page; the tests
     * expect the payment state to be reported after this resume.
     */
    private fun returnToApp() { screen!!.pause().resume() }

    /** The man's quiz answered, on the paywall. */
    private fun quizDone(tel: String) {
        paidRegistration(tel)
        // Picks the man's picture, then confirms the sex with btn_sure_sex in the
        // ComToastDialogNew that appears.
        tap(R.id.image_man_step_pay1)
        screen!!.get().supportFragmentManager.fragments.filterIsInstance<ComToastDialogNew>().single()
            .requireView().findViewById<View>(R.id.btn_sure_sex).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Three questions, each answered with image_2_select_pay2 and confirmed, lead on to
        // RegisterStepPayLastFragment.
        repeat(3) { tap(R.id.image_2_select_pay2); tap(R.id.btn_sure_pay2) }
    }

    /** The profile form filled in but for the income: avatar (uploaded), nickname, city, birth, height, weight, work. */
    private fun fillProfile(form: RegisterStepInfo, image: File, nickname: String) {
        // callOnActivityResult delivers the picked image as request 188; the form uploads it and
        // sets userProfileBean.header, which the wait watches.
        shadowOf(form).callOnActivityResult(188, Activity.RESULT_OK, pictureResult(image))
        waitUntil("avatar upload") { form.userProfileBean.header != null }
        form.text_nickname.setText(nickname)
        form.text_city.performClick()
        waitUntil("city picker") { ShadowDialog.getLatestDialog()?.isShowing == true }
        submitPicker()
        form.text_bir.performClick()
        submitPicker()
        // Height, weight and job each take a pickNumber choice without an index.
        for (field in listOf(form.text_h, form.text_w, form.text_job)) { field.performClick(); pickNumber(form.supportFragmentManager) }
    }

    /** S9: quiz, paywall at the server's price; unpaid stays, paid goes on to RegisterStepInfo, which completes the profile. */
    @Test
    fun s9_quizPaywallThenProfile() {
        Backend.registeredUser("13800000092", 2, "w13800000092")  // someone for the paywall to recommend
        quizDone("13800000091")
        val last = current() as RegisterStepPayLastFragment
        // The price shown is the one the server gives for this setup.
        assertEquals("￥30", last.requireView().findViewById<TextView>(R.id.text_new_money).text.toString())
        waitUntil("recommended users") { last.moveList.isNotEmpty() }

        val app = shadowOf(screen!!.get().application)
        // Drops earlier recorded starts, so nextStartedActivity returns the page opened by the pay
        // button.
        app.clearNextStartedActivities()
        tap(R.id.btn_sure_add)
        val page = app.nextStartedActivity
        assertEquals(HtmlActivity::class.java.name, page.component!!.className)
        val url = page.getStringExtra("url")!!
        // The payment page URL is built from the server's address and carries the phone as tel.
        assertTrue(url, url.startsWith("${server.url()}/hw/build/index.html#/account/mod-pay-comb?tel=13800000091"))
        // The page itself is fetched from the test server, which answers that payment is not
        // available.
        assertTrue(URL(url).readText().contains("payment is not available here"))
        returnToApp()
        // Unpaid, the resume ends in a toast and starts no new activity.
        waitUntil("unpaid answer") { latestToastText() == "未支付" }
        assertNull(app.nextStartedActivity)

        // With the user marked paid on the server, the same tap and resume now lead on to
        // RegisterStepInfo.
        server.user("13800000091")!!.paid = true
        tap(R.id.btn_sure_add)
        assertEquals(HtmlActivity::class.java.name, app.nextStartedActivity.component!!.className)
        returnToApp()
        // peek leaves the start recorded, so the next call can still read it.
        waitUntil("profile step") { app.peekNextStartedActivity() != null }
        val info = app.nextStartedActivity
        assertEquals(RegisterStepInfo::class.java.name, info.component!!.className)
        // The bean carries the phone, sex 1 from the man's choice and the access token the server
        // holds for this user.
        val bean = info.getParcelableExtra<UserProfileBean>("registerBean")!!
        assertEquals("13800000091", bean.tel)
        assertEquals(1, bean.sex)
        assertEquals(server.profile("13800000091")!!["access_token"], bean.access_token)

        infoScreen = Robolectric.buildActivity(RegisterStepInfo::class.java, info).setup()
        val form = infoScreen!!.get()
        val image = File(form.cacheDir, "head.png")
        fillProfile(form, image, "阿明")
        form.text_money.performClick()
        // Income is picked at index 2, so the stored annual_income must be the third entry of
        // user_salary_sex1.
        pickNumber(form.supportFragmentManager, 2)
        assertTrue(form.btn_sure_success.isEnabled)
        form.btn_sure_success.performClick()
        waitUntil("main screen") { form.isFinishing }
        assertTrue(MainActivity::class.java.name in startedActivities(form))
        val profile = server.profile("13800000091")!!
        assertEquals("阿明", profile["nickname"])
        assertEquals(form.resources.getStringArray(R.array.user_salary_sex1)[2], profile["annual_income"])
        assertArrayEquals(image.readBytes(), URL(XUtils.getBaseOssUrl() + profile["header"]).readBytes())
    }

    /** S9: the profile form doesn't ask for the income; left unpicked, the registration still goes through. */
    @Test
    fun s9_profileWithoutIncome() {
        quizDone("13800000093")
        server.user("13800000093")!!.paid = true
        val app = shadowOf(screen!!.get().application)
        tap(R.id.btn_sure_add)
        returnToApp()
        var info: Intent? = null
        waitUntil("profile step") {
            // Keeps the first RegisterStepInfo intent seen; other starts, such as the payment
            // page, are read and dropped, and the elvis keeps an earlier match when a later poll
            // finds nothing.
            info = app.nextStartedActivity?.takeIf { it.component!!.className == RegisterStepInfo::class.java.name } ?: info
            info != null
        }
        infoScreen = Robolectric.buildActivity(RegisterStepInfo::class.java, info).setup()
        val form = infoScreen!!.get()
        fillProfile(form, File(form.cacheDir, "head.png"), "阿强")
        // Submits with the income left unpicked.
        form.btn_sure_success.performClick()
        waitUntil("main screen") { form.isFinishing }
        assertEquals("阿强", server.profile("13800000093")!!["nickname"])
    }
}
