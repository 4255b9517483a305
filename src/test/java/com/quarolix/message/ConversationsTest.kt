/*
 * Drives the message tab of the main screen under Robolectric, with the test Backend as server and
 * the IM SDK as transport. Incoming messages are injected into IM, and messageTab returns a lambda
 * that lays out the conversation list and gives the bound row views, which the tests poll with
 * waitUntil and read through title. One test pins, unpins and deletes a conversation through the
 * long-press popup, then opens a system conversation. The other seeds likes through the server API
 * and pages through them in the likes list. Each test stores a session first and waits for the IM
 * login to match it before any message is received.
 */
package com.quarolix.message

import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.quarolix.base.bean.message.DiyLikeList
import com.quarolix.base.utils.UserUtil
import com.quarolix.message.ui.activity.DiyMessageListActivity
import com.quarolix.message.ui.activity.VisitorsActivity
import com.quarolix.test.Backend
import com.quarolix.test.mainScreen
import com.quarolix.test.startedActivities
import com.quarolix.test.waitUntil
import com.quarolix.www.com.R
import com.quarolix.www.com.ui.MainActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMTextElem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Builds a message holding one text element; the tests pass it to receive along with the sender's
 * peer id.
 */
fun text(s: String) = TIMMessage().apply { addElement(TIMTextElem().apply { text = s }) }

/** The message tab of main, and the titles of its list's rows once it shows count of them. */
fun messageTab(main: MainActivity): () -> List<View> {
    // Selecting this item switches the main screen to the message tab; fragments[2] is then read
    // as that tab's fragment.
    main.findViewById<BottomNavigationView>(R.id.navView).selectedItemId = R.id.navigation_message
    val list = { main.fragments[2].requireView().findViewById<RecyclerView>(R.id.conversation_chat_list) }
    return {
        // Measure and layout run on every call because the RecyclerView binds view holders only
        // during layout. Unbound positions give null and mapNotNull drops them, so the result can
        // be shorter than the adapter's item count.
        list().measure(0, 0)
        list().layout(0, 0, 1080, 1920)
        (0 until (list().adapter?.itemCount ?: 0)).mapNotNull { list().findViewHolderForAdapterPosition(it)?.itemView }
    }
}

/**
 * Reads the row's conversation title, which the tests compare with peer ids such as the registered
 * uids or "access".
 */
fun View.title() = findViewById<TextView>(R.id.conversation_title).text.toString()

@RunWith(RobolectricTestRunner::class)
class ConversationsTest {
    /** M1: a long press pins a conversation to the top, unpins it, deletes it; the system tab lists the special conversations, "access" opens the visitors. */
    @Test
    fun m1_pinDeleteAndTheSystemTab() {
        // registeredUser returns the uid first and the token second.
        val (al, _) = Backend.registeredUser("13900000231", 1, "Al1")
        val (bo, _) = Backend.registeredUser("13900000232", 1, "Bo1")
        val me = Backend.storedSession("13900000230", 2, "Cy1")
        mainScreen().use { main ->
            waitUntil("the IM login") { TIMManager.getInstance().loginUser == me }
            // Two ordinary peers and two special peer ids get one text each. Only the two ordinary
            // ones are expected in the default list; the special ones appear under the system tab.
            for ((peer, words) in listOf(al to "hi from Al", bo to "hi from Bo", "access" to "有人看过你", "dianzan" to "有人赞了你"))
                receive(peer, text(words))
            val rows = messageTab(main.get())
            waitUntil("the chats") { rows().map { it.title() }.toSet() == setOf(al, bo) }
            // Long-presses a row, reads every label of the latest popup menu by building each item
            // view, and taps the item whose label equals action when one is given; returns the
            // labels.
            fun menu(row: Int, action: String? = null): List<String> {
                rows()[row].performLongClick()
                val pop = shadowOf(main.get().application).latestPopupWindow.contentView.findViewById<ListView>(R.id.pop_menu_list)
                val labels = (0 until pop.adapter.count).map { (pop.adapter.getView(it, null, pop) as TextView).text.toString() }
                if (action != null) pop.performItemClick(null, labels.indexOf(action), 0)
                return labels
            }
            // Pinning the second row must move it to the top, so its title is saved before the
            // order changes.
            val second = rows()[1].title()
            menu(1, "置顶会话")
            waitUntil("pinned on top") { rows().first().title() == second }
            menu(0, "取消置顶")
            // After unpinning, the menu offers pinning again. The unpinned conversation is
            // expected to stay first, so deleting row 0 leaves only the other peer.
            assertEquals(listOf("置顶会话", "删除会话"), menu(0, "删除会话"))
            waitUntil("deleted") { rows().map { it.title() } == listOf(al, bo).filter { it != second } }
            // The deletion must reach the IM SDK's conversation list too, not just the screen.
            assertTrue(TIMManager.getInstance().conversationList.none { it.peer == second })

            main.get().fragments[2].requireView().findViewById<View>(R.id.sysInclud).performClick()
            waitUntil("the system conversations") { rows().map { it.title() }.toSet() == setOf("access", "dianzan") }
            // The result is ignored here; only the call after the tap is checked for the visitors
            // screen.
            startedActivities(main.get())
            rows().first { it.title() == "access" }.performClick()
            assertTrue(VisitorsActivity::class.java.name in startedActivities(main.get()))
        }
    }

    /** M11: people's likes of my posts, the latest first, ten a page (a second page on loading more), from the "dianzan" conversation, which is read then. */
    @Test
    fun m11_likesList() {
        val me = Backend.storedSession("13900000233", 2, "Di11")
        val token = UserUtil.getToken()
        // Creates two likers with suffixes 234 and 235. .second keeps their tokens, which givelike
        // takes as access-token.
        val likers = (234..235).map { Backend.registeredUser("13900000$it", 1, "Fan$it").second }
        // Six posts, each liked by both likers, give 12 likes: ten on the first page and two on
        // the second. The newest like is the 235 liker's on post5; the oldest falls on post0.
        repeat(6) { n ->
            val post = Regex("\"id\":\"(\\d+)\"").find(Backend.api("/v1/room/sendarticle", "access-token=$token&content=post$n&dt_type=1"))!!.groupValues[1]
            for (liker in likers) Backend.api("/v1/room/givelike", "access-token=$liker&ar_id=$post")
        }
        mainScreen().use { main ->
            waitUntil("the IM login") { TIMManager.getInstance().loginUser == me }
            // Gives the likes conversation an unread message, which opening the list must mark
            // read (checked at the end).
            receive("dianzan", text("Fan235赞了你的动态"))
            val rows = messageTab(main.get())
            main.get().fragments[2].requireView().findViewById<View>(R.id.sysInclud).performClick()
            waitUntil("the likes conversation") { rows().any { it.title() == "dianzan" } }
            startedActivities(main.get())
            rows().first { it.title() == "dianzan" }.performClick()
            val intent = shadowOf(main.get().application).nextStartedActivity
            assertEquals(DiyMessageListActivity::class.java.name, intent.component!!.className)
            Robolectric.buildActivity(DiyMessageListActivity::class.java, intent).setup().use { screen ->
                val list = screen.get()
                @Suppress("UNCHECKED_CAST")
                val likes = { (list.findViewById<RecyclerView>(R.id.recyclerView).adapter as BaseQuickAdapter<DiyLikeList.LikeItem, *>).data }
                waitUntil("the first page") { likes().size == 10 }
                assertEquals(listOf("Fan235", "post5"), likes().first().let { listOf(it.nickname, it.content) })
                list.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
                // Each poll advances the main looper's clock by 50 ms so that delayed work from
                // loading more can run.
                waitUntil("the second page") { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); likes().size == 12 }
                assertEquals("post0", likes().last().content)
                assertEquals(0L, TIMManager.getInstance().getConversation(TIMConversationType.C2C, "dianzan").unreadMessageNum)
            }
        }
    }
}
