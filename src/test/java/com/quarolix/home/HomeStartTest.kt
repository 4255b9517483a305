/*
 * Robolectric tests of what the main screen shows on start: on a first run, the spotlight guides
 * come before the home tab's alert banners, and each banner opens its target when tapped; in a
 * second test, the say-hello dialog on the find tab offers a choice that depends on the signed-in
 * user. Each test seeds users and sessions through Backend, builds MainActivity, and polls with
 * waitUntil until the asynchronously loaded views appear. Started activities are read from the
 * shadow application's queue after each tap and compared by class name and extras.
 */
package com.quarolix.home

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.quarolix.base.ui.activity.HtmlActivity
import com.quarolix.home.ui.HomeFragment
import com.quarolix.home.ui.activity.HelloFragment
import com.quarolix.home.ui.dialog.GuideDialog
import com.quarolix.order.list.OrderListActivity
import com.quarolix.test.Backend
import com.quarolix.test.latestToastText
import com.quarolix.test.mainScreen
import com.quarolix.test.startedActivities
import com.quarolix.test.waitUntil
import com.quarolix.user.ui.activity.ProveActivity
import com.quarolix.www.com.R
import com.quarolix.www.com.ui.MainActivity
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeStartTest {
    /** H3: on the first run the home tab's spotlight guide follows the release button's; only once it closes do the alert banners (seed) show; their images show; a banner with a deep link opens its screen, one with a web link opens its page on the server. On a later start the banners show at once. */
    @Test
    fun h3_guideThenAlertBanners() {
        Backend.storedSession("13900000111", 1, "Hm3")
        // The GuideDialog's view among the home fragment's children, or null while none is shown;
        // it is looked up again at each call.
        fun alert(main: MainActivity) = (main.fragments[0] as HomeFragment).childFragmentManager.fragments.filterIsInstance<GuideDialog>().firstOrNull()?.view
        Robolectric.buildActivity(MainActivity::class.java).setup().use { main ->
            val activity = main.get()
            waitUntil("the main tabs") { activity.findViewById<BottomNavigationView>(R.id.navView)?.isShown == true }
            // Searched from the window's decor view and re-read at each call, since each guide
            // brings its own button.
            val guideButton = { activity.window.decorView.findViewById<View>(R.id.btnSure) }
            waitUntil("the release guide") { guideButton() != null }
            guideButton().performClick()
            // The first tap closes the release guide; the wait holds until the next guide's button
            // is present.
            waitUntil("the switch guide") { guideButton() != null }
            // Lets all requests finish first, so the null check below does not pass only because
            // the banners had not loaded yet.
            settle()
            assertNull(alert(activity))
            guideButton().performClick()
            waitUntil("the alert banners") { alert(activity) != null }

            val banner = alert(activity)!!.findViewById<Banner<*, *>>(R.id.banner)
            assertEquals(2, banner.realCount)
            // The banner's ViewPager2 keeps its pages in a RecyclerView, its first child.
            val pages = banner.viewPager2.getChildAt(0) as RecyclerView
            // Row 1 is the first real page; the resource id the shadow drawable was made from
            // tells which picture is shown, or null before one is set.
            val image = { (pages.row(1) as ImageView).drawable?.let { shadowOf(it).createdFromResId } }
            // place_img means the image is still loading.
            waitUntil("the banner image") { image() !in listOf(null, R.drawable.place_img) }
            // no_img means the load failed.
            assertNotEquals(R.drawable.no_img, image())
            fun tap(index: Int): List<Intent> {
                banner.setCurrentItem(index + 1, false)  // the looping banner's first page is at 1
                startedActivities(activity)
                pages.row(index + 1)!!.performClick()
                // Drains every activity the tap started, until the shadow queue returns null.
                return generateSequence { shadowOf(activity.application).nextStartedActivity }.toList()
            }
            // single() requires the first banner to start exactly one activity.
            val page = tap(0).single()
            assertEquals(HtmlActivity::class.java.name, page.component!!.className)
            // The web link must be opened on the test server's URL.
            assertEquals("${Backend.server.url()}/hw/build/index.html#/activity/newcomer", page.getStringExtra("url"))
            assertEquals(listOf(OrderListActivity::class.java.name), tap(1).map { it.component!!.className })
        }
        // A second start with the guides already done: the banners must show without any guide
        // being tapped.
        mainScreen().use { main ->
            waitUntil("the alert banners at once") { alert(main.get()) != null }
        }
    }

    /** H10: the say-hello dialog: a man without VIP is offered VIP (its web page), and greets the suggested people; a woman not yet verified is offered the real-person verification. */
    @Test
    fun h10_sayHelloChoices() {
        // A woman registered first, so the man signed in next has someone to greet.
        Backend.registeredUser("13900000113", 2, "Hi10w")
        Backend.storedSession("13900000112", 1, "Hi10m")
        fun hello(main: MainActivity): View {
            // Selecting the find tab is what brings up the HelloFragment; lastOrNull takes the
            // newest one.
            main.findViewById<BottomNavigationView>(R.id.navView).selectedItemId = R.id.navigation_find
            val view = { main.supportFragmentManager.fragments.filterIsInstance<HelloFragment>().lastOrNull()?.view }
            waitUntil("the say-hello dialog") { view() != null }
            return view()!!
        }
        mainScreen().use { main ->
            val dialog = hello(main.get())
            val offer = dialog.findViewById<TextView>(R.id.btnHellVIP)
            assertEquals("开通VIP", offer.text.toString())
            startedActivities(main.get())
            offer.performClick()
            val page = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            // Class and extra are compared as one list, so a failure shows both.
            assertEquals(listOf(HtmlActivity::class.java.name, 13), listOf(page.component?.className, page.getIntExtra("log", 0)))
            dialog.findViewById<View>(R.id.btnSayHell).performClick()
            // Waits for the toast that reports the greeting as sent.
            waitUntil("the greeting sent") { latestToastText() == "信息已发送成功" }
        }

        // A new session as a woman who has not been verified.
        Backend.storedSession("13900000114", 2, "Hi10f")
        mainScreen().use { main ->
            val offer = hello(main.get()).findViewById<TextView>(R.id.btnHellVIP)
            // The label changes only after her details load, hence the wait.
            waitUntil("her offer") { offer.text == "认证真人" }
            startedActivities(main.get())
            offer.performClick()
            val prove = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            // The default of -1 makes a missing jumpTo extra fail the comparison instead of
            // reading as 0.
            assertEquals(listOf(ProveActivity::class.java.name, 0), listOf(prove.component?.className, prove.getIntExtra("jumpTo", -1)))
        }
    }
}
