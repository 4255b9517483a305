/*
 * Checks the private conversation list, text chat and the visitors screen end to end under
 * Robolectric, with the test Backend as server and the IM SDK as transport. Each test stores a
 * session for one user and waits until IM reports that user as logged in, and only then injects
 * messages or opens screens. Views are polled with waitUntil. Lists are measured and laid out
 * inside each poll because the RecyclerView binds rows only on layout. Server-side state such as
 * coins, daily greetings and profile views is set through Backend calls rather than through the
 * UI.
 */
package com.quarolix.message

import com.quarolix.home.grantAll
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.quarolix.base.ui.dialog.ComToastDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.quarolix.base.bean.user.VisitorList
import com.quarolix.base.utils.JumpUtil
import com.quarolix.base.utils.md5.MD5
import com.quarolix.base.utils.UserUtil
import com.quarolix.message.tim.TimChatActivity
import com.quarolix.message.tim.TimUnlockDialog
import com.quarolix.message.ui.activity.VisitorsActivity
import com.quarolix.test.Backend
import com.quarolix.test.mainScreen
import com.quarolix.test.startedActivities
import com.quarolix.test.waitUntil
import com.quarolix.www.com.R
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMTextElem
import com.tencent.imsdk.TIMValueCallBack
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessageTest {
    /** M1: a received message shows in the private conversation list with its unread count; "all read" clears it; a tap opens the chat. */
    @Test
    fun m1_conversationListMarkAllReadAndOpen() {
        // The first value of registeredUser is the uid, used here as the IM peer.
        val (peer, _) = Backend.registeredUser("13800000402", 1, "Ned")
        // storedSession returns the uid that the IM login must match.
        val me = Backend.storedSession("13800000401", 2, "Meg")
        grantAll()
        mainScreen().use { main ->
            val activity = main.get()
            waitUntil("the IM login") { TIMManager.getInstance().loginUser == me }
            // Injects one incoming C2C text from the peer. One message gives an unread count of 1
            // on the row and on the tab badge.
            TIMManager.getInstance().receiveMessage(TIMConversationType.C2C, peer,
                TIMMessage().apply { addElement(TIMTextElem().apply { text = "hello Meg" }) })
            val navView = activity.findViewById<BottomNavigationView>(R.id.navView)
            navView.selectedItemId = R.id.navigation_message
            // A lambda, so each poll reads the fragment's view as it is at that moment.
            val list = { activity.fragments[2].requireView().findViewById<RecyclerView>(R.id.conversation_chat_list) }
            fun row() = list().findViewHolderForAdapterPosition(0)?.itemView
            // Layout is forced on each poll; findViewHolderForAdapterPosition gives null until
            // position 0 has been bound.
            waitUntil("the conversation") { list().measure(0, 0); list().layout(0, 0, 1080, 1920); row() != null }
            assertEquals("1", row()!!.findViewById<TextView>(R.id.conversation_unread).text.toString())
            assertEquals(1, navView.getBadge(R.id.navigation_message)?.number)

            // Marking all read asks for confirmation first. The last ComToastDialog is that
            // prompt, and its sure button carries out the action.
            activity.fragments[2].requireView().findViewById<View>(R.id.allRead).performClick()
            val prompt = { activity.supportFragmentManager.fragments.filterIsInstance<ComToastDialog>().lastOrNull()?.view }
            waitUntil("the prompt") { prompt() != null }
            prompt()!!.findViewById<View>(R.id.btn_sure).performClick()
            // The badge is removed rather than set to zero, so the check is for null.
            waitUntil("the badge gone") { navView.getBadge(R.id.navigation_message) == null }
            assertEquals(0L, TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer).unreadMessageNum)
            waitUntil("the row's count gone") { list().measure(0, 0); list().layout(0, 0, 1080, 1920); row()?.findViewById<View>(R.id.conversation_unread)?.visibility == View.GONE }

            // The result is ignored; the call after the tap decides whether the chat was started.
            startedActivities(activity)
            row()!!.performClick()
            waitUntil("the chat") { TimChatActivity::class.java.name in startedActivities(activity) }
        }
    }

    /** M2: a man's text goes out through the server's check into the IM conversation; past the day's free chats with new people, a new chat opens on the unlock prompt. */
    @Test
    fun m2_chatTextAndDailyQuota() {
        val (ivy, _) = Backend.registeredUser("13800000412", 2, "Ivy")
        // Three more women; .first keeps their uids as chat peers.
        val others = (413..415).map { Backend.registeredUser("13800000$it", 2, "W$it").first }
        val me = Backend.storedSession("13800000411", 1, "Ted")
        val app = RuntimeEnvironment.getApplication()
        grantAll()
        mainScreen().use { main ->
            waitUntil("the IM login") { TIMManager.getInstance().loginUser == me }
            // Opens a chat the way the app does: JumpUtil starts it, the queued intents are read
            // until one targets TimChatActivity, and that intent builds the activity. first throws
            // if no queued intent targets it.
            fun chat(peer: String): ActivityController<TimChatActivity> {
                startedActivities(main.get())
                JumpUtil.jumpChatActivity(peer, "someone")
                val intent = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == TimChatActivity::class.java.name }
                return Robolectric.buildActivity(TimChatActivity::class.java, intent).setup()
            }
            chat(ivy).use { screen ->
                val activity = screen.get()
                waitUntil("the chat layout") { activity.userChatMessage != null }
                activity.findViewById<EditText>(R.id.chat_message_input).setText("Hi Ivy")
                activity.findViewById<View>(R.id.send_btn).performClick()
                var texts = listOf<String>()
                waitUntil("the message sent") {
                    // The callback fills texts, and each poll asks again, so a late reply is
                    // caught by a later poll.
                    TIMManager.getInstance().getConversation(TIMConversationType.C2C, ivy).getLocalMessage(99, null, object : TIMValueCallBack<List<TIMMessage>> {
                        override fun onSuccess(msgs: List<TIMMessage>) { texts = msgs.mapNotNull { (it.getElement(0) as? TIMTextElem)?.text } }
                        override fun onError(code: Int, desc: String?) {}
                    })
                    "Hi Ivy" in texts
                }
                // The first new person of the day opens without the unlock dialog.
                assertTrue(activity.supportFragmentManager.fragments.none { it is TimUnlockDialog })
            }
            for (other in others.take(2))  // two more new people today, through the same server check
                Backend.api("/v1/news/sayhello", "access-token=${UserUtil.getToken()}&obj_uid=$other&text=hi")
            // The first chat plus the two greetings make three new people today; the fourth new
            // chat is expected to open on the unlock prompt.
            chat(others[2]).use { screen ->
                waitUntil("the unlock prompt") { screen.get().supportFragmentManager.fragments.any { it is TimUnlockDialog } }
            }
        }
    }

    /** M11: who looked at my profile: without VIP only how many did and who looked most; as a VIP (coins set by the test) the list. */
    @Test
    fun m11_visitors() {
        // Here the second value, the visitor's token, is kept so that the profile views are made
        // as her.
        val (_, joy) = Backend.registeredUser("13800000422", 2, "Joy")
        val me = Backend.storedSession("13800000421", 1, "Kai")
        repeat(2) { Backend.api("/v1/member/othersinfo", "access-token=$joy&uid=$me") }  // Joy's app opens my profile twice
        // Built without an intent, so the screen loads the visitors of the stored session's user.
        Robolectric.buildActivity(VisitorsActivity::class.java).setup().use { screen ->
            val activity = screen.get()
            // The count is one distinct visitor; the next line checks that she looked twice,
            // matching the two calls above.
            waitUntil("the count") { activity.findViewById<TextView>(R.id.lookNum)?.text == "有1个异性来看过你" }
            assertEquals("【Joy】查看了你的资料2次", activity.findViewById<TextView>(R.id.goodNum).text)
            assertEquals("开通会员，马上查看", activity.findViewById<TextView>(R.id.button).text)
        }
        Backend.server.user("13800000421").coins = 100
        // The 100 coins set just before let the purchase go through. pay_sign is the MD5 of the
        // fixed prefix joined to my uid.
        Backend.api("/v1/site/buyvipmember", "access-token=${UserUtil.getToken()}&vip_id=1&pay_sign=${MD5.getStringMD5("noPassword$me")}")
        Robolectric.buildActivity(VisitorsActivity::class.java).setup().use { screen ->
            val activity = screen.get()
            // As a VIP, the screen navigates to the list fragment instead of showing only the
            // count.
            waitUntil("the list") { Navigation.findNavController(activity, R.id.nav_host_fragment).currentDestination?.id == R.id.visitorListFragment }
            @Suppress("UNCHECKED_CAST")
            val rows = { (activity.findViewById<RecyclerView>(R.id.recyclerView)?.adapter as? BaseQuickAdapter<VisitorList.Visitor, *>)?.data.orEmpty() }
            // look_num of 2 matches the two profile calls made before the first screen.
            waitUntil("Joy") { rows().any { it.nickname == "Joy" && it.look_num == 2 } }
        }
    }
}
