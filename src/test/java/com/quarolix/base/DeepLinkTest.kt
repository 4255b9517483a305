/*
 * Drives XUtils.dealUrlJump on the running main screen with JSON links and checks where each one
 * lands. A "web" link starts HtmlActivity. A "home" link sent from a screen stacked over the main
 * one finishes that screen and switches the main screen's bottom tab. An empty string and a link
 * lacking the data it needs both return false.
 */
package com.quarolix.base

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.quarolix.base.ui.activity.HtmlActivity
import com.quarolix.base.utils.XUtils
import com.quarolix.find.ui.activity.ReleaseFindActivity
import com.quarolix.test.Backend
import com.quarolix.test.mainScreen
import com.quarolix.test.startedActivities
import com.quarolix.test.waitUntil
import com.quarolix.www.com.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {
    /** B16: a link's type picks the screen: "web" opens the page, "home" closes what lies over the launcher and picks its tab; no link or a broken one does nothing. */
    @Test
    fun b16_dealUrlJumpRoutes() {
        Backend.storedSession("13800000501", 1, "Lou")
        mainScreen().use { main ->
            val activity = main.get()
            // Drains the screens started so far, so the next call returns only what the link
            // opens.
            startedActivities(activity)
            // A true result means the link was handled.
            assertTrue(XUtils.dealUrlJump(activity, """{"type":"web","url":"${Backend.server.url()}/hw/build/index.html","title":"Pay"}"""))
            assertEquals(listOf(HtmlActivity::class.java.name), startedActivities(activity).filter { "Html" in it })

            Robolectric.buildActivity(ReleaseFindActivity::class.java).setup().use { over ->
                assertTrue(XUtils.dealUrlJump(over.get(), """{"type":"home","index":3}"""))
                // Index 3 selects the user tab; the tab changes later than the call returns, so
                // the test waits for it.
                waitUntil("the user tab") { activity.findViewById<BottomNavigationView>(R.id.navView).selectedItemId == R.id.navigation_user }
                assertTrue(over.get().isFinishing)
                assertFalse(activity.isFinishing)
            }

            // An empty string is not a link and yields false.
            assertFalse(XUtils.dealUrlJump(activity, ""))
            assertFalse(XUtils.dealUrlJump(activity, """{"type":"inviteFriends"}"""))  // no shareModel
        }
    }
}
