/*
 * Covers the remaining link types of dealUrlJump, chats opened by uid alone, and the offline
 * banner on a base screen. Each test stores a session against the fake Backend and grants
 * permissions. It then reads the intents the application started from Robolectric's shadow. Some
 * jumps start their screen only after a server reply, so each check polls with waitUntil and
 * gathers starts until one appears.
 */
package com.quarolix.base

import com.quarolix.home.grantAll
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import com.quarolix.base.bus.LiveDataBus
import com.quarolix.base.ui.activity.RedBagRecordActivity
import com.quarolix.base.ui.dialog.GrabRedBagDialog
import com.quarolix.base.utils.XUtils
import com.quarolix.test.Backend
import com.quarolix.test.latestToastText
import com.quarolix.test.mainScreen
import com.quarolix.test.waitUntil
import com.quarolix.www.com.R
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class LinksTest {
    /**
     * A getter, so each use reads the application Robolectric built for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** The screens started since the last call (simple names). */
    private fun started() = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component!!.className.substringAfterLast('.') }.toList()

    /** B16 (rest): each link type opens its screen (a man's session: "placeOrder" looks the woman up first: unverified, she is refused). */
    @Test
    fun b16_everyLinkTypeReachesItsScreen() {
        val (woman, _) = Backend.registeredUser("13900000671", 2, "LinkLea")
        Backend.storedSession("13900000670", 1, "LinkLin")
        grantAll()
        mainScreen().use { main ->
            val activity = main.get()
            // Clears starts made while the main screen came up, so each loop pass sees only its
            // own link's screen.
            started()
            for ((link, screen) in listOf(
                """{"type":"cash"}""" to "WithdrawalActivity", """{"type":"continueOrder","id":"7"}""" to "OrderDetailActivity",
                """{"type":"myOrderList"}""" to "OrderListActivity", """{"type":"orderCenter"}""" to "OrderMainListActivity",
                """{"type":"cashDetail","id":1}""" to "MyWalletActivity", """{"type":"ordering"}""" to "OrderRunListActivity",
                """{"type":"selectUsers","id":"7","proType":1}""" to "ChoseQueenActivity", """{"type":"orderdetail","id":"7"}""" to "OrderDetailActivity",
                """{"type":"goddess"}""" to "ProveActivity", """{"type":"real"}""" to "ProveActivity",
                """{"type":"userDetail","id":"$woman"}""" to "UserDetailActivity", """{"type":"visitor"}""" to "VisitorsActivity",
                """{"type":"orderMessage"}""" to "TimChatActivity", """{"type":"diggMessage"}""" to "TimChatActivity",
                """{"type":"systemMessage"}""" to "TimChatActivity")) {
                // The link text doubles as the assertion message, naming the type that failed.
                assertTrue(link, XUtils.dealUrlJump(activity, link))
                var opened = listOf<String>()
                // Accumulates across polls because started() empties the queue on each call;
                // exactly one screen must have opened for the link.
                waitUntil(link) { opened = opened + started(); opened.isNotEmpty() }
                assertEquals(link, listOf(screen), opened)
            }
            // placeOrder first asks the server about the woman; unverified, she is refused with a
            // toast and no screen opens.
            assertTrue(XUtils.dealUrlJump(activity, """{"type":"placeOrder","id":"$woman"}"""))
            waitUntil("the refusal") { latestToastText() == "她还没有进行认证，暂时还不能约她哟！" }  // nobody is verified here
            var event: String? = null
            // placeOrderVideo is checked through the jumpHome bus, observed with the activity as
            // lifecycle owner; its payload must contain "call".
            LiveDataBus.get("jumpHome", String::class.java).observe(activity) { event = it }
            assertTrue(XUtils.dealUrlJump(activity, """{"type":"placeOrderVideo","id":"$woman"}"""))
            waitUntil("the call event") { event?.contains("\"call\"") == true }
            assertTrue(XUtils.dealUrlJump(activity, """{"type":"redBag","id":"1"}"""))
            // Idling the main looper lets the dialog's fragment transaction commit before the
            // fragments are searched.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
            assertTrue(activity.supportFragmentManager.fragments.any { it is GrabRedBagDialog })
        }
    }

    /** B17: a chat opened by uid alone asks the server for the peer's name and sex: the other sex opens with the name, the same sex does not open. */
    @Test
    fun b17_chatByUidAlone() {
        val (man, _) = Backend.registeredUser("13900000672", 1, "ChatCal")
        val (woman, _) = Backend.registeredUser("13900000673", 2, "ChatCat")
        // The session is a woman's, so only the chat with the man may open.
        Backend.storedSession("13900000674", 2, "ChatCy")
        grantAll()
        mainScreen().use { main ->
            started()
            // Both jumps are fired before waiting; each looks the peer up on the server before
            // anything opens.
            XUtils.dealUrlJump(main.get(), """{"type":"chatDetail","id":"$woman"}""")
            XUtils.dealUrlJump(main.get(), """{"type":"chatDetail","id":"$man"}""")
            var chat: android.content.Intent? = null
            // Keeps the last intent seen; it must carry a ChatInfo with the man's uid and the name
            // fetched from the server.
            waitUntil("the chat") { chat = chat ?: generateSequence { shadowOf(app).nextStartedActivity }.lastOrNull(); chat != null }
            val info = chat!!.getSerializableExtra("chatInfo") as ChatInfo
            assertEquals(man to "ChatCal", info.id to info.chatName)
            // Gives the other lookup time to finish, then the queue must still be empty, showing
            // the same-sex chat never started.
            Thread.sleep(300)
            waitUntil("nothing more") { true }
            assertNull(shadowOf(app).nextStartedActivity)
        }
    }

    /** B17: with the network gone a screen shows the offline banner when it gains focus; a tap retries: refused while offline, gone once back. */
    @Test
    fun b17_offlineBannerAndRetry() {
        Backend.storedSession("13900000675", 2, "NetNia")
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val network = shadowOf(connectivity)
        // Saved so the test can restore the online state later.
        val online = connectivity.activeNetworkInfo
        Robolectric.buildActivity(RedBagRecordActivity::class.java).setup().use { screen ->
            val root = screen.get().findViewById<android.view.ViewGroup>(android.R.id.content)
            // While online, the banner is not in the view tree at all.
            assertNull(root.findViewById(R.id.netBadLayout))
            // A disconnected Wi-Fi network as the active one makes the device count as offline.
            network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
            // The connection check runs when the window gains focus, so the test sends a focus
            // change to trigger it.
            screen.windowFocusChanged(true)
            val banner = root.findViewById<View>(R.id.netBadLayout)
            // Tapping while still offline keeps the banner and only shows the network toast.
            banner.performClick()
            assertEquals("请检查网络是否连接！", latestToastText())
            network.setActiveNetworkInfo(online)
            // With the saved network restored, a tap removes the banner from the tree.
            banner.performClick()
            assertNull(root.findViewById(R.id.netBadLayout))
        }
    }
}
