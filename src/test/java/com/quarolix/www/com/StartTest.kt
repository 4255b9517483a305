/*
 * Covers app start-up under Robolectric: the launcher entry and the Application, restoring a
 * stored session into the main tabs with the IM login, the start prompt and order routing, a
 * forced IM logout, and guest mode from the login screen. Sessions and users are set up through
 * Backend before any screen is built, and every controller is closed by use. Checks either poll
 * with waitUntil or drain the main looper before reading views, started activities or WorkManager
 * state.
 */
package com.quarolix.www.com

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.blankj.utilcode.util.SPUtils
import com.quarolix.base.BaseApplication
import com.quarolix.base.ui.dialog.ComToastDialog
import com.quarolix.base.utils.UserUtil
import com.quarolix.base.utils.md5.MD5
import com.quarolix.home.prompt
import com.quarolix.order.create.CreateOrderActivity
import com.quarolix.order.list.OrderMainListActivity
import com.quarolix.test.mainScreen
import com.quarolix.home.ui.HomeFragment
import com.quarolix.home.ui.adapter.HomeSubAdapter
import com.quarolix.test.Backend
import com.quarolix.test.startedActivities
import com.quarolix.test.waitUntil
import com.quarolix.www.com.ui.MainActivity
import com.quarolix.www.com.ui.SplashActivity
import com.quarolix.www.com.ui.tourists.TouristsActivity
import com.quarolix.www.com.ui.tourists.TouristsHomeFragment
import com.quarolix.www.com.ui.tourists.TouristsOrderActivity
import com.tencent.imsdk.TIMManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /** S1: the manifest's launcher, MainActivity, starts through the Application; with no stored user it opens the login form. */
    @Test
    fun s1_launcherOpensLoginScreen() {
        // Read only for what reading it sets up; the value is not used.
        Backend.server
        val app = ApplicationProvider.getApplicationContext<App>()
        // BaseApplication.instance must hold the same App object that the test context returns.
        assertSame(app, BaseApplication.instance.application)
        // Asks the package manager for MAIN/LAUNCHER activities in this package; single() requires
        // exactly one.
        val launcher = app.packageManager.queryIntentActivities(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName), 0
        ).single().activityInfo.name
        assertEquals(MainActivity::class.java.name, launcher)

        Robolectric.buildActivity(MainActivity::class.java).setup().use { main ->
            shadowOf(Looper.getMainLooper()).idle()
            // With no stored user MainActivity starts SplashActivity, and the recorded intent is
            // used to build that screen.
            val splash = shadowOf(main.get()).nextStartedActivity
            assertEquals(SplashActivity::class.java.name, splash.component!!.className)
            Robolectric.buildActivity(SplashActivity::class.java, splash).setup().use { screen ->
                val activity = screen.get()
                shadowOf(Looper.getMainLooper()).idle()
                assertEquals(R.id.loginFragment, Navigation.findNavController(activity, R.id.nav_main_fragment).currentDestination!!.id)
                assertNotNull(activity.findViewById<EditText>(R.id.etPhone))
                assertNotNull(activity.findViewById<EditText>(R.id.etCode))
            }
        }
    }

    /** S2: a stored session is restored at start (inlogin), the IM logs in and the main tabs appear on the home tab. */
    @Test
    fun s2_storedSessionOpensMainTabs() {
        // storedSession returns the uid that the IM login is later compared with.
        val uid = Backend.storedSession("13800000021", 1, "Sam")
        Robolectric.buildActivity(MainActivity::class.java).setup().use { main ->
            val activity = main.get()
            waitUntil("the main tabs") { activity.findViewById<BottomNavigationView>(R.id.navView)?.isShown == true }
            waitUntil("the IM login") { TIMManager.getInstance().loginUser == uid }
            // The loading spinner is hidden once the session has been restored.
            assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.loading_progress).visibility)
            // Four tab fragments exist, and the home fragment at index 0 is the one visible.
            assertEquals(4, activity.fragments.size)
            assertTrue(activity.fragments[0] is HomeFragment && activity.fragments[0].isVisible)
            // The stored session is enough, so SplashActivity is never started.
            assertTrue(SplashActivity::class.java.name !in startedActivities(activity))
        }
    }

    /** S2: a later start while the IM is still logged in (the same process) hears back from the IM login at once. */
    @Test
    fun s2_imLoginWhileLoggedIn() {
        val uid = Backend.storedSession("13800000025", 2, "Sina")
        mainScreen().use {
            waitUntil("the IM login") { TIMManager.getInstance().loginUser == uid }
            var code: Int? = null
            // A second loginIm for the uid already logged in answers through its callback with
            // code 0.
            UserUtil.loginIm(uid, "sig") { c, _ -> code = c }
            waitUntil("the answer") { code == 0 }
        }
    }

    /** S2, S11: the day's first start brings the 打个招呼吧 prompt (seed): a video order, or the message tab; a later start of a man whose date runs, and a woman's start with a new order (once), open the order list. */
    @Test
    fun s2_startPromptAndOrderRouting() {
        val me = Backend.storedSession("13800000022", 1, "Seth")
        // The stored session's token, used for the direct API calls further down.
        val token = UserUtil.getToken()
        mainScreen().use { main ->
            val activity = main.get()
            val prompt = prompt(activity, "发视频约会")
            // The prompt's title, content and cancel texts, read in that order.
            assertEquals(listOf("打个招呼吧", "今天还没有打招呼哦，发个视频约会，或者去消息里和新朋友聊聊吧", "去消息"),
                listOf(R.id.title, R.id.content, R.id.btn_cancel).map { prompt.findViewById<TextView>(it).text.toString() })
            startedActivities(activity)
            // Sure starts CreateOrderActivity with the autoKey extra set to video.
            prompt.findViewById<View>(R.id.btn_sure).performClick()
            val create = shadowOf(activity.application).nextStartedActivity
            assertEquals(listOf(CreateOrderActivity::class.java.name, "video"), listOf(create.component?.className, create.getStringExtra("autoKey")))
            shadowOf(Looper.getMainLooper()).idle()
            // Shows the start options again with the restored login result, so the prompt appears
            // a second time for the cancel path.
            activity.showLoginOption(activity.inLogin!!)
            prompt(activity, "发视频约会").findViewById<View>(R.id.btn_cancel).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // Cancel opens the message tab: page 2 is visible while menu item 3 is checked,
            // because the release button sits in the middle of the menu.
            assertTrue(activity.fragments[2].isVisible && activity.findViewById<BottomNavigationView>(R.id.navView).menu.getItem(3).isChecked)
        }

        // Posts a video order and takes the digits of the JSON data field as the order id; the !!
        // fails if the reply has no such field.
        fun video() = Regex("\"data\":\"(\\d+)\"").find(Backend.api("/v1/room/videoplace", "access-token=$token&address=Beijing&reward_price=40&anonymous=0"))!!.groupValues[1]
        val date = video()
        video()  // left open: a new order for a woman
        val (her, hers) = Backend.registeredUser("13800000023", 2, "Sia")
        // Sia accepts the first order and Seth confirms her, so that date runs; pay_sign is the
        // MD5 of noPassword followed by his uid.
        Backend.api("/v1/room/acceptorder", "access-token=$hers&order_id=$date")
        Backend.api("/v1/room/confirmorder", "access-token=$token&order_id=$date&confirm_uid=$her,&pay_sign=${MD5.getStringMD5("noPassword$me")}")
        val orders = OrderMainListActivity::class.java.name
        // The man whose date runs: a new start opens the order list.
        mainScreen().use { assertTrue(orders in startedActivities(it.get())) }

        // A woman's session with the open order: the first start opens the order list, the next
        // one does not.
        Backend.storedSession("13800000024", 2, "Suki")
        mainScreen().use { assertTrue(orders in startedActivities(it.get())) }
        mainScreen().use { assertFalse(orders in startedActivities(it.get())) }
    }

    /** S2: the start prompt's message-tab action, then the home tab: home shows again. */
    @Test
    fun s2_promptMessageTabThenHomeTab() {
        Backend.storedSession("13800000025", 1, "Sol")
        mainScreen().use { main ->
            val activity = main.get()
            // Cancel on the start prompt leads to the message tab, and selecting home afterwards
            // must leave only page 0 visible.
            prompt(activity, "发视频约会").findViewById<View>(R.id.btn_cancel).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            activity.findViewById<BottomNavigationView>(R.id.navView).selectedItemId = R.id.navigation_home
            assertEquals(listOf(0), activity.fragments.indices.filter { activity.fragments[it].isVisible })
        }
    }

    /** S13: the IM server ending the login (the account on another device) logs out and, after the prompt, opens login; KeepLiveWork has run. */
    @Test
    fun s13_forcedOfflineGoesBackToLogin() {
        val uid = Backend.storedSession("13800000131", 2, "Amy")
        Robolectric.buildActivity(MainActivity::class.java).setup().use { main ->
            val activity = main.get()
            waitUntil("the IM login") { TIMManager.getInstance().loginUser == uid }
            // The keep-alive work counts as run once some work tagged TAG_KEEP_WORK has succeeded.
            waitUntil("the keep-alive work") {
                WorkManager.getInstance(activity).getWorkInfosByTag("TAG_KEEP_WORK").get().any { it.state == WorkInfo.State.SUCCEEDED }
            }
            TIMManager.getInstance().forceOffline()
            shadowOf(Looper.getMainLooper()).idle()
            // Being forced offline logs the user out, leaving the stored uid empty.
            assertEquals("", UserUtil.getUid())
            // Several ComToastDialogs can be open, so the one whose content mentions 另一台设备 is
            // picked.
            val prompt = activity.supportFragmentManager.fragments.filterIsInstance<ComToastDialog>()
                .single { it.requireView().findViewById<TextView>(R.id.content).text.contains("另一台设备") }
            startedActivities(activity)
            prompt.requireView().findViewById<View>(R.id.btn_sure).performClick()
            // Confirming the prompt starts SplashActivity and nothing else.
            assertEquals(listOf(SplashActivity::class.java.name), startedActivities(activity))
        }
    }

    /** S14: "look around" on the login screen opens guest mode: the home list without an account, the guest order page; an action there asks to log in and leaves guest mode. */
    @Test
    fun s14_guestModeFromTheLoginScreen() {
        Backend.registeredUser("13800000141", 2, "Zara")
        // Terms are accepted up front, so the login screen shows without the agreement dialog.
        SPUtils.getInstance("app").put("PolicyGrant", true)
        Robolectric.buildActivity(SplashActivity::class.java).setup().use { splash ->
            shadowOf(Looper.getMainLooper()).idle()
            splash.get().findViewById<View>(R.id.tvTourists).performClick()
            val intent = shadowOf(splash.get()).nextStartedActivity
            Robolectric.buildActivity(TouristsActivity::class.java, intent).setup().use { guest ->
                val activity = guest.get()
                val home = activity.supportFragmentManager.fragments.filterIsInstance<TouristsHomeFragment>().single()
                // The home list lives in the child fragment tagged f0 and is looked up anew on
                // each call, since it appears later.
                val list = { home.childFragmentManager.findFragmentByTag("f0")?.view?.findViewById<RecyclerView>(R.id.recyclerView) }
                waitUntil("the guest home list") {
                    // Advances the looper clock by 20 ms on each poll, so delayed posts get to
                    // run.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                    (list()?.adapter as? HomeSubAdapter)?.data?.isNotEmpty() == true
                }
                startedActivities(activity)
                // In guest mode the release item starts TouristsOrderActivity and no other screen.
                activity.findViewById<BottomNavigationView>(R.id.navView).selectedItemId = R.id.navigation_null
                assertEquals(listOf(TouristsOrderActivity::class.java.name), startedActivities(activity))

                // Measures and lays out the list at 1080 by 4000, so position 0 has a view holder
                // to click.
                list()!!.apply { measure(0, 0); layout(0, 0, 1080, 4000) }.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
                val prompt = { activity.supportFragmentManager.fragments.filterIsInstance<ComToastDialog>().lastOrNull()?.view }
                waitUntil("the log-in prompt") { prompt() != null }
                prompt()!!.findViewById<View>(R.id.btn_sure).performClick()
                // Confirming the log-in prompt finishes guest mode and starts only SplashActivity.
                assertTrue(activity.isFinishing)
                assertEquals(listOf(SplashActivity::class.java.name), startedActivities(activity))
            }
        }
    }
}
