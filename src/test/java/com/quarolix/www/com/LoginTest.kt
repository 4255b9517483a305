/*
 * Drives the login and registration screens of SplashActivity under Robolectric, one scenario per
 * test, against the shared Backend.server. Each test first builds the screen through loginScreen,
 * which writes the PolicyGrant preference, drains the main looper and finds the single
 * LoginFragment in the navigation host. Later steps act on the Kotlin synthetic views and poll
 * with waitUntil until the navigation destination, a toast or the server state shows the outcome.
 * The built controller is kept in screen so that closeScreen can close it after each test.
 */
package com.quarolix.www.com

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SPUtils
import com.quarolix.base.bean.user.UserProfileBean
import com.quarolix.base.bus.LiveDataBus
import com.quarolix.base.roomdata.XDatabase
import com.quarolix.base.ui.dialog.ComToastDialog
import com.quarolix.base.utils.UserUtil
import com.quarolix.base.utils.XUtils
import com.quarolix.home.settle
import com.quarolix.test.Backend
import com.quarolix.test.latestToastText
import com.quarolix.test.pickNumber
import com.quarolix.test.pictureResult
import com.quarolix.test.startedActivities
import com.quarolix.test.submitPicker
import com.quarolix.test.waitUntil
import com.quarolix.user.ui.dialog.InvInputDialog
import com.quarolix.www.com.ui.MainActivity
import com.quarolix.www.com.ui.SplashActivity
import com.quarolix.www.com.ui.dialog.AgreementDialog
import com.quarolix.www.com.ui.dialog.ScanQRCodeLoginDialog
import com.quarolix.www.com.ui.fragment.BindPhoneFragment
import com.quarolix.www.com.ui.fragment.LoginFragment
import com.quarolix.www.com.ui.fragment.RegisterStep1Fragment
import com.quarolix.www.com.ui.fragment.RegisterStep2Fragment
import com.quarolix.www.com.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.diffdev.OAuthErrCode
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import kotlinx.android.synthetic.main.app_fragment_login.*
import kotlinx.android.synthetic.main.app_fragment_register_step1.*
import kotlinx.android.synthetic.main.fragment_bind_phone.*
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

/**
 * Each test uses its own phone numbers, so the codes and profiles the shared server keeps for one
 * scenario never mix with another's.
 */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * Read once when the test instance is built; every code and profile lookup below goes through
     * it.
     */
    private val server = Backend.server
    /**
     * Set only by loginScreen, so destination and step throw UninitializedPropertyAccessException
     * in a test that never built the screen.
     */
    private lateinit var activity: SplashActivity
    /**
     * Stays null until loginScreen runs, in which case closeScreen does nothing.
     */
    private var screen: ActivityController<SplashActivity>? = null

    /** Screens of earlier tests would still answer the shared bus and server: close them. */
    @After
    fun closeScreen() { screen?.close() }

    /**
     * The preference is written before the activity is built, so the login screen starts with the
     * terms accepted or not; only s4 passes false.
     */
    private fun loginScreen(policyGranted: Boolean = true): LoginFragment {
        SPUtils.getInstance("app").put("PolicyGrant", policyGranted)
        screen = Robolectric.buildActivity(SplashActivity::class.java).setup()
        activity = screen!!.get()
        // Runs the posted main-thread work so the navigation host has attached its start fragment
        // before the lookup below.
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails the test if the host's child manager holds no LoginFragment or more than
        // one.
        return activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments
            .filterIsInstance<LoginFragment>().single()
    }

    /**
     * Id of the current destination in the host nav_main_fragment; the !! fails the test if the
     * graph has none yet.
     */
    private fun destination() = Navigation.findNavController(activity, R.id.nav_main_fragment).currentDestination!!.id

    /**
     * Reads the server's last code for the phone before the click, then waits until it differs and
     * the send button is disabled, so a code left by an earlier send is never returned as the new
     * one.
     */
    private fun LoginFragment.sendCode(phone: String): String {
        val before = server.lastCode(phone)
        etPhone.setText(phone)
        tvSendCode.performClick()
        waitUntil("SMS code") { server.lastCode(phone) != before && tvSendCode.isEnabled.not() }
        return server.lastCode(phone)!!
    }

    /** S3: a new phone gets a code, logs in with it and goes on to register with its profile. */
    @Test
    fun s3_phoneAndSmsCodeLogin() {
        val login = loginScreen()
        val code = login.sendCode("13800000001")
        login.etCode.setText(code)
        login.btnLogin.performClick()
        // A phone with no account goes from the code login to the first register step, not to the
        // main screen.
        waitUntil("register step") { destination() == R.id.registerStep1Fragment }
        // The register step's arguments are read from the current back stack entry; registerBean
        // carries the profile holding the phone typed in.
        val args = Navigation.findNavController(activity, R.id.nav_main_fragment).currentBackStackEntry!!.arguments!!
        assertEquals("13800000001", args.getParcelable<UserProfileBean>("registerBean")!!.tel)
    }

    @Test
    fun s3_wrongSmsCodeIsRefused() {
        val login = loginScreen()
        val code = login.sendCode("13800000002")
        // Picks a code that cannot match: 000000, or 111111 when the real code happens to be
        // 000000.
        login.etCode.setText(if (code == "000000") "111111" else "000000")
        login.btnLogin.performClick()
        // Any toast ends the wait; the assertion then shows the refusal kept the user on the login
        // destination.
        waitUntil("refusal") { ShadowToast.getLatestToast() != null }
        assertEquals(R.id.loginFragment, destination())
    }

    /** S4: until the privacy terms are accepted no login starts; accepting stores PolicyGrant and goes on. */
    @Test
    fun s4_privacyTermsGateTheLogin() {
        val login = loginScreen(policyGranted = false)
        login.etPhone.setText("13800000003")
        // With PolicyGrant false the click opens the agreement dialog instead of sending, so after
        // draining the looper the server holds no code for this number.
        login.tvSendCode.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, server.lastCode("13800000003"))
        // last() takes the newest AgreementDialog in the fragment's child manager.
        val dialog = login.childFragmentManager.fragments.filterIsInstance<AgreementDialog>().last()
        // Tapping btn_sure stores the grant at once, checked next, while the held-back send
        // reaches the server later, hence the wait.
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
        // A successful SendAuth response with its code, written into the bundle that the SDK
        // channel carries.
        SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "wx-code-1" }.toBundle(bundle)
        // The SDK sends this as an activity start aimed at WXEntryActivity; Robolectric records
        // the start instead of running it, and the next statement takes the recorded intent back.
        MMessageActV2.send(activity, MMessageActV2.Args().apply {
            targetPkgName = activity.packageName
            targetClassName = WXEntryActivity::class.java.name
            content = "weixin://sendresp?appid=${WXEntryActivity.WX_ID}"
            this.bundle = bundle
        })
        // The wx_token_key extra is added to the recorded intent before WXEntryActivity is built
        // from it.
        val intent = shadowOf(activity.application).nextStartedActivity.putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup().get()
        // WXEntryActivity finishes once it has handed on the response, and the splash screen still
        // open behind it goes on to the bind-phone step.
        assertTrue(entry.isFinishing)
        waitUntil("bind phone step") { destination() == R.id.bindPhoneFragment }
    }

    /** S5: without the WeChat app, the QR dialog takes a ticket from the server; a scan logs in. */
    @Test
    fun s5_weChatQrCodeLogin() {
        val login = loginScreen()
        // The click opens ScanQRCodeLoginDialog in the login fragment's child manager; single()
        // requires exactly one.
        login.ivWeChat.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = login.childFragmentManager.fragments.filterIsInstance<ScanQRCodeLoginDialog>().single()
        // Calls the dialog's auth callback directly with a success code and an auth code, as a
        // finished scan would.
        dialog.onAuthFinish(OAuthErrCode.WechatAuth_Err_OK, "wx-code-2")
        waitUntil("bind phone step") { destination() == R.id.bindPhoneFragment }
    }

    /** S7: a new WeChat account binds a phone with an SMS code, then goes on to the paid registration. */
    @Test
    fun s7_bindPhoneAfterThirdPartyLogin() {
        loginScreen()
        // Posts the auth code straight onto the weChatLogin channel, so this test starts from the
        // WeChat result without its screens.
        LiveDataBus.get("weChatLogin").post("wx-code-3")
        waitUntil("bind phone step") { destination() == R.id.bindPhoneFragment }
        // The bind-phone screen is the primary fragment of the nav host's child manager; the cast
        // fails the test if navigation went elsewhere.
        val bind = activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.primaryNavigationFragment as BindPhoneFragment
        bind.editPhone.setText("13800000007")
        bind.btnSendCode.performClick()
        waitUntil("SMS code") { server.lastCode("13800000007") != null }
        bind.editCode.setText(server.lastCode("13800000007"))
        bind.btnSubmit.performClick()
        // After the phone is bound, this new account is sent to the paid registration rather than
        // the free register steps.
        waitUntil("paid registration") { destination() == R.id.registerStepPay1Fragment }
    }

    /**
     * Casts the nav host's current fragment to T; a wrong T throws ClassCastException at the call
     * and fails the test there.
     */
    private inline fun <reified T> step(): T =
        activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.primaryNavigationFragment as T

    /**
     * S8: a new user picks an avatar (uploaded to the OSS store), a free nickname and a sex, then birth, height,
     * weight, city, work and one tag of each section, and registers; the next login restores the profile.
     */
    @Test
    fun s8_freeRegistration() {
        val login = loginScreen()
        login.etCode.setText(login.sendCode("13800000008"))
        login.btnLogin.performClick()
        waitUntil("register step") { destination() == R.id.registerStep1Fragment }
        val step1 = step<RegisterStep1Fragment>()
        val image = File(activity.cacheDir, "head.png")
        // Hands the picked image to step 1 as the result of request 188; pictureResult builds that
        // result intent for the file.
        step1.onActivityResult(188, Activity.RESULT_OK, pictureResult(image))
        step1.et_nickname.setText("小红")
        step1.btnWoman.performClick()
        step1.btnNext.performClick()
        // Next with woman chosen first asks to confirm the sex in a ComToastDialog on the
        // activity's manager, whose btn_sure confirms.
        waitUntil("sex confirmation") { activity.supportFragmentManager.fragments.any { it is ComToastDialog } }
        activity.supportFragmentManager.fragments.filterIsInstance<ComToastDialog>().single().requireView()
            .findViewById<View>(R.id.btn_sure).performClick()
        // Step 2 opens only after the avatar upload, so this wait spans the upload.
        waitUntil("avatar upload, then step 2") { destination() == R.id.registerStep2Fragment }

        val step2 = step<RegisterStep2Fragment>()
        val list = step2.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Birth and city are submitted with submitPicker, height, weight and work with pickNumber
        // on step2's child manager; work picks index 1, which the work check below expects.
        list.findViewById<View>(R.id.et_birth).performClick()
        submitPicker()
        list.findViewById<View>(R.id.et_height).performClick()
        pickNumber(step2.childFragmentManager)
        list.findViewById<View>(R.id.et_weight).performClick()
        pickNumber(step2.childFragmentManager)
        list.findViewById<View>(R.id.et_work).performClick()
        pickNumber(step2.childFragmentManager, 1)
        list.findViewById<View>(R.id.et_address).performClick()
        // The city picker shows later than the click, so the test waits for it before submitting.
        waitUntil("city picker") { ShadowDialog.getLatestDialog()?.isShowing == true }
        submitPicker()
        for (tag in listOf(2, 11)) {  // the first kind of date, the first thing to do
            // Scrolls the tag into view and drains the looper so a view holder exists at that
            // position to click.
            list.scrollToPosition(tag)
            shadowOf(Looper.getMainLooper()).idle()
            list.findViewHolderForAdapterPosition(tag)!!.itemView.performClick()
        }
        step2.requireView().findViewById<View>(R.id.btnComplete).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Completing shows InvInputDialog; tapping its btnJump lets the registration finish.
        step2.childFragmentManager.fragments.filterIsInstance<InvInputDialog>().single().requireView()
            .findViewById<View>(R.id.btnJump).performClick()
        // SplashActivity finishes and MainActivity must be among the activities it started.
        waitUntil("main screen") { activity.isFinishing }
        assertTrue(MainActivity::class.java.name in startedActivities(activity))

        // Woman was picked, so the sex2 arrays apply: index 0 of user_object_sex2 and user_purpose
        // for the tags at positions 2 and 11, and index 1 of user_work_sex2 for the work picked
        // above.
        val profile = server.profile("13800000008")!!
        assertEquals("小红", profile["nickname"])
        assertEquals(activity.resources.getStringArray(R.array.user_object_sex2)[0], profile["about_object"])
        assertEquals(activity.resources.getStringArray(R.array.user_purpose)[0], profile["about_purpose"])
        assertEquals(activity.resources.getStringArray(R.array.user_work_sex2)[1], profile["work"])
        // header is a path under the OSS base URL; reading it back must give the bytes of the
        // picked file.
        assertArrayEquals(image.readBytes(), URL(XUtils.getBaseOssUrl() + profile["header"]).readBytes())

        settle()  // the registration's last answers (one logs in to IM) before logging out
        // Logs out and closes the first screen before building another, so only one login screen
        // answers the bus and the server.
        UserUtil.logout()
        closeScreen()
        val again = loginScreen()
        again.etCode.setText(again.sendCode("13800000008"))
        again.btnLogin.performClick()
        // The phone now has an account, so the same code login goes straight to the main screen.
        waitUntil("main screen") { activity.isFinishing }
        assertTrue(MainActivity::class.java.name in startedActivities(activity))
        // Polls the local Room database through userDao().one with the id the server assigned
        // until the restored nickname appears.
        waitUntil("saved user") { XDatabase.getAppDataBase()!!.userDao().one(profile["id"] as String)?.nickname == "小红" }
    }

    /** A nickname that another user has is refused at the first register step, which stays. */
    @Test
    fun s8_takenNicknameIsRefused() {
        // Another user already holds the nickname Lily on the server, under a different phone.
        Backend.registeredUser("13800000082", 2, "Lily")
        val login = loginScreen()
        login.etCode.setText(login.sendCode("13800000081"))
        login.btnLogin.performClick()
        waitUntil("register step") { destination() == R.id.registerStep1Fragment }
        val step1 = step<RegisterStep1Fragment>()
        // Setting headerFile directly skips the picture picker, so the test reaches the nickname
        // check at once.
        step1.headerFile = File(activity.cacheDir, "head.png")
        step1.et_nickname.setText("Lily")
        step1.btnWoman.performClick()
        step1.btnNext.performClick()
        // Waits for the taken-nickname toast; the step stays, and no sex confirmation dialog is
        // shown, so the nickname is checked before that dialog.
        waitUntil("refusal") { latestToastText() == "该昵称已被使用，请换一个" }
        assertEquals(R.id.registerStep1Fragment, destination())
        assertFalse(activity.supportFragmentManager.fragments.any { it is ComToastDialog })
    }

    /** S6: Alipay and the carrier's one-tap login are sign-in stand-ins that refuse: the user stays. */
    @Test
    fun s6_alipayAndOneTapAreRefused() {
        val login = loginScreen()
        login.ivAlipay.performClick()
        // The Alipay attempt ends in a toast whose text begins with that prefix.
        waitUntil("Alipay's refusal") { latestToastText()?.startsWith("授权失败") == true }
        // The one-tap login is tapped too; afterwards the user is still on the login destination
        // and the splash screen is not finishing.
        login.ivOneKey.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.loginFragment, destination())
        assertFalse(activity.isFinishing)
    }
}
