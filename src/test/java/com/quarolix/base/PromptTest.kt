/*
 * Walks through the server's refusal codes as a user meets them. These are the daily free profile
 * looks, an expired or banned session, red packet receive limits, the daily send and claim limits,
 * and logging in to an account being deleted. Each test seeds the fake Backend through its API as
 * the relevant user, opens the real screens and waits for the dialog fragment that carries the
 * prompt. Before pressing a prompt's button, the test drains the started-activity queue so the
 * next read shows only what that button opened, usually HtmlActivity or a chat.
 */
package com.quarolix.base

import com.quarolix.home.grantAll
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.quarolix.base.ui.activity.HtmlActivity
import com.quarolix.base.ui.dialog.BaseLockDialog
import com.quarolix.base.ui.dialog.ComToastDialog
import com.quarolix.base.ui.dialog.GrabRedBagDialog
import com.quarolix.base.ui.dialog.LookUnlockDialog
import com.quarolix.base.ui.dialog.VipHintDialog
import com.quarolix.user.meTab
import com.quarolix.user.ui.activity.SendRedBagActivity
import com.quarolix.user.ui.fragment.SendRedBagFragment1
import android.widget.EditText
import com.quarolix.base.utils.JumpUtil
import com.quarolix.base.utils.UserUtil
import com.quarolix.base.utils.XUtils
import com.quarolix.home.ui.activity.UserDetailActivity
import com.quarolix.test.Backend
import com.quarolix.test.latestToastText
import com.quarolix.test.mainScreen
import com.quarolix.test.startedActivities
import com.quarolix.test.waitUntil
import com.quarolix.user.ui.activity.ProveActivity
import com.quarolix.www.com.R
import com.quarolix.www.com.ui.MainActivity
import com.quarolix.www.com.ui.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlinx.android.synthetic.main.app_fragment_login.*

@RunWith(RobolectricTestRunner::class)
class PromptTest {
    // A getter, so each use reads the application Robolectric built for the current test.
    private val app get() = RuntimeEnvironment.getApplication()

    /** A man who looked at [seen] of [women] today (through the API, as his phone), on the main screen, opens the next one's profile. */
    private fun lookAtProfiles(tel: String, first: Int, women: Int, seen: Int, then: (MainActivity, UserDetailActivity) -> Unit) {
        Backend.storedSession(tel, 1, "Peek$first")
        // Women get consecutive numbers from first, zero-padded to five digits after the prefix,
        // so first 611 ends in 00611.
        val ids = (first until first + women).map { Backend.registeredUser("139000%05d".format(it), 2, "PeekW$it").first }
        // Each othersinfo call, made with the man's stored token, counts as one look today, so
        // seen looks are spent before any screen opens.
        ids.take(seen).forEach { Backend.api("/v1/member/othersinfo", "access-token=${UserUtil.getToken()}&uid=$it") }
        mainScreen().use { main ->
            startedActivities(main.get())
            // Opens the profile at index seen, the look right after those already spent.
            JumpUtil.jumpUserDetailActivity(main.get(), null, ids[seen], 0)
            // The jump may start other screens too, so this scans for the UserDetailActivity
            // intent; Robolectric does not launch started activities, so the next line builds it
            // by hand.
            val intent = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == UserDetailActivity::class.java.name }
            Robolectric.buildActivity(UserDetailActivity::class.java, intent).setup().use { then(main.get(), it.get()) }
        }
    }

    // Returns the view of the newest fragment of type T in the activity's manager, or null when
    // none is shown; the prompts here are such fragments.
    private inline fun <reified T : androidx.fragment.app.Fragment> FragmentActivity.shown() =
        supportFragmentManager.fragments.filterIsInstance<T>().lastOrNull()?.view

    /** B4: the profile that leaves a man three free looks today brings up the unlock prompt: "continue" closes it, VIP opens the VIP page. */
    @Test
    fun b4_unlockPromptAtThreeLeft() = lookAtProfiles("13900000610", 611, 7, 6) { _, profile ->
        waitUntil("the unlock prompt") { profile.shown<LookUnlockDialog>() != null }
        // Six of seven looks spent, so this is the seventh profile; the prompt text confirms three
        // free looks remain.
        val prompt = profile.shown<LookUnlockDialog>()!!
        assertEquals("今日还可免费查看3位用户的资料", prompt.findViewById<TextView>(R.id.strone).text.toString())
        // At this stage the prompt still offers to continue.
        assertEquals(View.VISIBLE, prompt.findViewById<View>(R.id.btnUnlockConution).visibility)
        startedActivities(profile)  // the screens opened so far (the IM login's location permission among them)
        prompt.findViewById<View>(R.id.btnUnlockVIP).performClick()
        // The VIP button opens only the web page.
        assertEquals(listOf(HtmlActivity::class.java.name), startedActivities(profile))
        shadowOf(Looper.getMainLooper()).idle()
        // Once the main looper idles, the prompt is gone.
        assertEquals(null, profile.shown<LookUnlockDialog>())
    }

    /** B3 (3341): past the free looks of the day the profile closes and the lock prompt offers the unlock and VIP pages. */
    @Test
    fun b3_profileLooksUsedUp() = lookAtProfiles("13900000620", 621, 11, 10) { main, profile ->
        waitUntil("the lock prompt") { main.shown<BaseLockDialog>() != null }
        // Ten of eleven spent: the profile screen finishes itself, and the prompt shows on the
        // main screen instead.
        assertTrue(profile.isFinishing)
        val prompt = main.shown<BaseLockDialog>()!!
        assertEquals("今日免费查看次数已用完", prompt.findViewById<TextView>(R.id.strone).text.toString())
        startedActivities(main)
        prompt.findViewById<View>(R.id.btnUnlockCount).performClick()
        // The unlock button opens only the web page.
        assertEquals(listOf(HtmlActivity::class.java.name), startedActivities(main))
    }

    /** B3 (403, 402): a session replaced by a login elsewhere, and a banned account: the prompt, then logged out to the login screen. */
    @Test
    fun b3_expiredAndBannedSessions() {
        // Pairs each phone with the start of its expected prompt; the last digit picks which way
        // the session is broken.
        for ((tel, expect) in listOf("13900000640" to "登陆信息已过期", "13900000641" to "您的账号已被封禁")) {
            Backend.storedSession(tel, 2, "Gone$tel")
            // A fresh SMS login through the API for the same phone replaces the token the app
            // stored, so the app's next call finds its session out of date.
            if (tel.endsWith("0")) Backend.api("/v1/member/smsgo", "tel=$tel").also {
                Backend.api("/v1/member/logintel", "tel=$tel&code=${Backend.server.lastCode(tel)}")
            } else Backend.server.user(tel).banned = "发布违规内容"
            // MainActivity is built directly; its server calls meet the broken session and raise
            // the prompt.
            Robolectric.buildActivity(MainActivity::class.java).setup().use { main ->
                val activity = main.get()
                // Looked up anew at each poll, because the dialog appears only after a reply.
                val prompt = { activity.supportFragmentManager.fragments.filterIsInstance<ComToastDialog>().firstOrNull()?.view }
                waitUntil("the prompt") { prompt()?.findViewById<TextView>(R.id.content)?.text?.startsWith(expect) == true }
                // Only the banned prompt shows the copy-ID line, carrying the stored uid.
                if (tel.endsWith("1")) assertEquals("点击复制ID：${UserUtil.getUid()}", prompt()!!.findViewById<TextView>(R.id.touchWX).text.toString())
                startedActivities(activity)
                // Confirming logs out, so the stored uid reads empty and SplashActivity starts.
                prompt()!!.findViewById<View>(R.id.btn_sure).performClick()
                shadowOf(Looper.getMainLooper()).idle()
                assertEquals("", UserUtil.getUid())
                assertTrue(SplashActivity::class.java.name in startedActivities(activity))
            }
        }
    }

    /**
     * B3 (334, 336, 112): a red packet only VIPs may claim brings up the VIP prompt, one for verified people the
     * verification prompt (to the certification centre); a packet emptied while its dialog was open answers 112.
     */
    @Test
    fun b3_redBagReceiverLimits() {
        val (_, sender) = Backend.registeredUser("13900000650", 1, "RedLimits")
        Backend.server.user("13900000650").coins = 100
        // Three single-bag packets with receive_type 2, 3 and 0 in that order; reds keeps their
        // ids in the same order.
        val reds = listOf(2, 3, 0).map { limit ->
            val sent = Backend.api("/v1/opencallback/redsendin", "access-token=$sender&red_status=1&red_num=1&red_type=1&receive_type=$limit&content=&com_prompt=&com_txt=&red_money=3")
            // The id is read from the JSON reply with a regex, not a parser.
            Regex("\"red_id\":\"(\\d+)\"").find(sent)!!.groupValues[1]
        }
        Backend.storedSession("13900000651", 2, "RedLimitsW")
        mainScreen().use { main ->
            val activity = main.get()
            // Opens a packet through its link and presses open only after the wish text is filled,
            // which shows the packet's details arrived.
            fun open(id: String) {
                XUtils.dealUrlJump(activity, """{"type":"redBag","id":"$id"}""")
                waitUntil("the grab dialog") { activity.shown<GrabRedBagDialog>()?.findViewById<TextView>(R.id.tv_wish)?.text?.isNotEmpty() == true }
                activity.shown<GrabRedBagDialog>()!!.findViewById<View>(R.id.btnOpen).performClick()
            }
            // The first packet's receive limit brings up the VIP prompt; its confirm opens the VIP
            // web page.
            open(reds[0])
            waitUntil("the VIP prompt") { activity.shown<VipHintDialog>() != null }
            startedActivities(activity)
            activity.shown<VipHintDialog>()!!.findViewById<View>(R.id.btn_sure).performClick()
            assertEquals(listOf(HtmlActivity::class.java.name), startedActivities(activity))

            // The second packet's limit asks for verification instead.
            open(reds[1])
            val prompt = { activity.supportFragmentManager.fragments.filterIsInstance<ComToastDialog>().lastOrNull()?.view }
            waitUntil("the verification prompt") { prompt()?.findViewById<TextView>(R.id.content)?.text?.contains("真人认证") == true }
            prompt()!!.findViewById<View>(R.id.btn_sure).performClick()
            // Confirming must start ProveActivity among whatever else was queued.
            assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.any { it.component?.className == ProveActivity::class.java.name })

            XUtils.dealUrlJump(activity, """{"type":"redBag","id":"${reds[2]}"}""")
            waitUntil("the grab dialog") { activity.shown<GrabRedBagDialog>()?.findViewById<TextView>(R.id.tv_wish)?.text?.isNotEmpty() == true }
            // While this dialog is open, another woman claims the only bag through the API.
            val (_, other) = Backend.registeredUser("13900000652", 2, "RedLimitsX")
            Backend.api("/v1/opencallback/openred", "access-token=$other&red_id=${reds[2]}&com_txt=")
            // The press then meets an empty packet, answered with 112.
            activity.shown<GrabRedBagDialog>()!!.findViewById<View>(R.id.btnOpen).performClick()
            // The dialog switches to the all-gone text and hides the open button.
            waitUntil("all gone") { activity.shown<GrabRedBagDialog>()!!.findViewById<TextView>(R.id.tv_wish).text == "手慢了，红包派完了" }
            assertEquals(View.GONE, activity.shown<GrabRedBagDialog>()!!.findViewById<View>(R.id.btnOpen).visibility)
        }
    }

    /**
     * B3 (405, 407): past the day's sending total a red packet is refused and past the day's claims a grab is refused,
     * each with a button to customer service (a chat with the service account).
     */
    @Test
    fun b3_redBagDailyLimits() {
        grantAll()
        val (_, sender) = Backend.registeredUser("13900000680", 1, "RedDaily")
        Backend.server.user("13900000680").coins = 100
        // Twenty-one one-coin packets: twenty to reach the day's claims and one more to be
        // refused.
        val reds = (0..20).map {
            val sent = Backend.api("/v1/opencallback/redsendin", "access-token=$sender&red_status=1&red_num=1&red_type=1&receive_type=0&content=&com_prompt=&com_txt=&red_money=1")
            Regex("\"red_id\":\"(\\d+)\"").find(sent)!!.groupValues[1]
        }
        // One more packet, for a total past the day's limit, is refused with 405.
        assertTrue(Backend.api("/v1/opencallback/redsendin", "access-token=$sender&red_status=1&red_num=1&red_type=1&receive_type=0&content=&com_prompt=&com_txt=&red_money=10000").contains("\"code\":405"))
        Backend.storedSession("13900000681", 2, "RedDailyW")
        // The woman claims twenty packets through the API with her stored token.
        reds.take(20).forEach { Backend.api("/v1/opencallback/openred", "access-token=${UserUtil.getToken()}&red_id=$it&com_txt=") }
        mainScreen().use { main ->
            val activity = main.get()
            // The twenty-first claim, made through the app, must be refused with a
            // customer-service prompt.
            XUtils.dealUrlJump(activity, """{"type":"redBag","id":"${reds[20]}"}""")
            waitUntil("the grab dialog") { activity.shown<GrabRedBagDialog>()?.findViewById<TextView>(R.id.tv_wish)?.text?.isNotEmpty() == true }
            activity.shown<GrabRedBagDialog>()!!.findViewById<View>(R.id.btnOpen).performClick()
            val prompt = { activity.supportFragmentManager.fragments.filterIsInstance<ComToastDialog>().lastOrNull()?.view }
            waitUntil("the refusal") { prompt()?.findViewById<TextView>(R.id.content)?.text?.contains("联系客服") == true }
            serviceChatFrom(prompt()!!)
        }
    }

    /** B3 (408): past the day's number of red packets, one more sent from the Me tab is refused, with a button to customer service. */
    @Test
    fun b3_redBagSendsPerDay() {
        grantAll()
        val tel = "13900000682"
        Backend.storedSession(tel, 1, "RedMax")
        Backend.server.user(tel).coins = 100
        // Thirty one-coin packets sent through the API reach the day's count, matching the 30 in
        // the refusal text.
        repeat(30) { Backend.api("/v1/opencallback/redsendin", "access-token=${UserUtil.getToken()}&red_status=1&red_num=1&red_type=1&receive_type=0&content=&com_prompt=&com_txt=&red_money=1") }
        mainScreen().use { main ->
            main.meTab().requireView().findViewById<View>(R.id.redBag).performClick()
            Robolectric.buildActivity(SendRedBagActivity::class.java, shadowOf(main.get()).nextStartedActivity).setup().use { screen ->
                val send = screen.get()
                shadowOf(Looper.getMainLooper()).idle()
                val page = send.supportFragmentManager.fragments.filterIsInstance<SendRedBagFragment1>().single().requireView()
                // Waiting for the rules text ensures the page has loaded its settings before
                // anything is typed.
                waitUntil("the rules") { page.findViewById<TextView>(R.id.tv_limit).text == "所有人可领取" }
                page.findViewById<EditText>(R.id.et_coins).setText("1")
                page.findViewById<EditText>(R.id.et_bags).setText("1")
                page.findViewById<View>(R.id.btnSend).performClick()
                val prompt = { send.supportFragmentManager.fragments.filterIsInstance<ComToastDialog>().lastOrNull()?.view }
                waitUntil("the refusal") { prompt()?.findViewById<TextView>(R.id.content)?.text?.contains("30次上限") == true }
                serviceChatFrom(prompt()!!)
            }
        }
    }

    /** The prompt's "联系客服" opens the chat with the service account. */
    private fun serviceChatFrom(prompt: View) {
        // The confirm button must be labelled for customer service before it is pressed.
        assertEquals("联系客服", prompt.findViewById<TextView>(R.id.btn_sure).text.toString())
        // count() drains every queued start so that the chat is the next one.
        generateSequence { shadowOf(app).nextStartedActivity }.count()
        prompt.findViewById<View>(R.id.btn_sure).performClick()
        var chat: android.content.Intent? = null
        // Polls until a start appears and keeps the first one seen.
        waitUntil("the service chat") { chat = chat ?: shadowOf(app).nextStartedActivity; chat != null }
        val info = chat!!.getSerializableExtra("chatInfo") as com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
        assertEquals("天使的面具客服", info.chatName)
        // The service account's id starts with kefu.
        assertTrue(info.id!!.startsWith("kefu"))
    }

    /** B3 (114): logging in to an account whose deletion is under way offers to give the deletion up, on its web page. */
    @Test
    fun b3_loginWhileDeleting() {
        val tel = "13900000690"
        Backend.registeredUser(tel, 2, "ByeBea")
        Backend.server.user(tel).logoff = true  // asked for on the web app's account page (not served here)
        // The policy grant is stored in the "app" prefs before the splash starts.
        com.blankj.utilcode.util.SPUtils.getInstance("app").put("PolicyGrant", true)
        Robolectric.buildActivity(SplashActivity::class.java).setup().use { splash ->
            val activity = splash.get()
            shadowOf(Looper.getMainLooper()).idle()
            // The login fragment sits in the child manager of the splash's primary navigation
            // fragment.
            val login = activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments
                .filterIsInstance<com.quarolix.www.com.ui.fragment.LoginFragment>().single()
            login.etPhone.setText(tel)
            // Remembers the last code so the wait can tell when a new one has been sent.
            val used = Backend.server.lastCode(tel)
            login.tvSendCode.performClick()
            waitUntil("SMS code") { Backend.server.lastCode(tel) != used }
            login.etCode.setText(Backend.server.lastCode(tel))
            login.btnLogin.performClick()
            val prompt = { activity.supportFragmentManager.fragments.filterIsInstance<ComToastDialog>().lastOrNull()?.view }
            // The deletion prompt is recognised by its title.
            waitUntil("the prompt") { prompt()?.findViewById<TextView>(R.id.title)?.text == "放弃账户注销" }
            assertTrue(UserUtil.getToken().isNotEmpty())  // the session kept to give the deletion up
            startedActivities(activity)
            prompt()!!.findViewById<View>(R.id.btn_sure).performClick()
            val page = shadowOf(activity).nextStartedActivity
            assertEquals(HtmlActivity::class.java.name, page.component!!.className)
            // Confirming opens the web app at its give-up-deletion route.
            assertTrue(page.getStringExtra("url")!!.endsWith("/hw/build/index.html#/logoff/giveup"))
        }
    }
}
