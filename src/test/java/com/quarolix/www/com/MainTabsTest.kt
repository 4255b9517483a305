/*
 * Checks the main screen under Robolectric with a session already stored through Backend: the
 * first-run guides, tab switching over activity.fragments, the IM unread badge, the release item
 * and the say-hello float with its dialog. Each test opens MainActivity inside use, so the
 * controller is closed even when an assertion fails. The tests poll with waitUntil while loading
 * and server replies complete.
 */
package com.quarolix.www.com

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.quarolix.home.ui.activity.HelloFragment
import com.quarolix.order.create.CreateOrderActivity
import com.quarolix.test.Backend
import com.quarolix.test.mainScreen
import com.quarolix.test.startedActivities
import com.quarolix.test.waitUntil
import com.quarolix.www.com.ui.MainActivity
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMTextElem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainTabsTest {
    /** S10: the first-run guides, the four tabs, the message tab's unread badge and the release button. */
    @Test
    fun s10_mainTabsGuideBadgeAndRelease() {
        Backend.storedSession("13800000101", 1, "Tom")
        // setup() runs the activity through create, start and resume before the block reads it.
        Robolectric.buildActivity(MainActivity::class.java).setup().use { main ->
            val activity = main.get()
            val navView = { activity.findViewById<BottomNavigationView>(R.id.navView) }
            // navView is looked up again on each call, since the tab bar appears only once the
            // session has loaded.
            waitUntil("the main tabs") { navView()?.isShown == true }

            // The release button's guide, then the home tab's switch guide; closing that one ends the first run.
            val guideButton = { activity.window.decorView.findViewById<View>(R.id.btnSure) }
            // Both guides use a view with the id btnSure in the decor view; the first run counts
            // as ended only after the second one.
            waitUntil("the release guide") { guideButton() != null }
            guideButton().performClick()
            waitUntil("the switch guide") { guideButton() != null }
            // guideMain in the base preferences is still false after the first guide and becomes
            // true only when the switch guide closes.
            assertFalse(SPUtils.getInstance("base").getBoolean("guideMain", false))
            guideButton().performClick()
            assertTrue(SPUtils.getInstance("base").getBoolean("guideMain", false))

            // Each pair maps a bottom item to the one index of activity.fragments that must be
            // visible; home comes last, so the screen ends on page 0.
            for ((item, page) in listOf(R.id.navigation_find to 1, R.id.navigation_message to 2, R.id.navigation_user to 3, R.id.navigation_home to 0)) {
                navView().selectedItemId = item
                assertEquals(listOf(page), activity.fragments.indices.filter { activity.fragments[it].isVisible })
            }

            // An incoming C2C text from another account gives one unread message for the message
            // tab's badge.
            TIMManager.getInstance().receiveMessage(TIMConversationType.C2C, "100077",
                TIMMessage().apply { addElement(TIMTextElem().apply { text = "hi" }) })
            waitUntil("the unread badge") { navView().getBadge(R.id.navigation_message)?.number == 1 }

            startedActivities(activity)
            // Selecting the release item does not change the selection: home stays checked and
            // CreateOrderActivity is started instead.
            navView().selectedItemId = R.id.navigation_null  // the middle item is the release button
            assertEquals(R.id.navigation_home, navView().selectedItemId)
            // Among the order screens started after the tap, only CreateOrderActivity may appear.
            assertEquals(listOf(CreateOrderActivity::class.java.name), startedActivities(activity).filter { "order" in it })
        }
    }

    /** S11: a tab switch fetches the say-hello float; its dialog opens at once the first time and greets; then the float reopens it counting down. */
    @Test
    fun s11_sayHelloFloatAndDialog() {
        // Besides the stored session, another registered user exists for the hello dialog to
        // present.
        Backend.registeredUser("13800000112", 2, "Ann")
        Backend.storedSession("13800000111", 1, "Bob")
        mainScreen().use { main ->
            val activity = main.get()
            activity.findViewById<BottomNavigationView>(R.id.navView).selectedItemId = R.id.navigation_find
            val hello = { activity.supportFragmentManager.fragments.filterIsInstance<HelloFragment>().lastOrNull()?.view }
            waitUntil("the say-hello dialog") { hello() != null }
            // The float button shows as soon as the say-hello data has arrived.
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.floatHelloBtn).visibility)
            // A filled head1Name shows that the dialog was given a user to greet.
            assertTrue(hello()!!.findViewById<TextView>(R.id.head1Name).text.isNotEmpty())
            hello()!!.findViewById<View>(R.id.btnSayHell).performClick()
            waitUntil("the greeting") { activity.helloCountDown > 0 }  // the server's wait until the next one

            val float = activity.findViewById<View>(R.id.floatHelloBtn)  // it takes taps through its gesture detector
            // A down and an up at the same time and point form a tap for the gesture detector,
            // with no long press.
            val at = SystemClock.uptimeMillis()
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
                float.dispatchTouchEvent(MotionEvent.obtain(at, at, action, 5f, 5f, 0))
            waitUntil("the dialog again") { hello() != null }
            // Reopened while the countdown runs, the dialog shows the counting button and hides
            // the greet button.
            assertEquals(View.VISIBLE, hello()!!.findViewById<View>(R.id.btnSayHellCount).visibility)
            assertEquals(View.INVISIBLE, hello()!!.findViewById<View>(R.id.btnSayHell).visibility)
        }
    }
}
