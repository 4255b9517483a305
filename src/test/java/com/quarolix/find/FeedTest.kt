/*
 * Checks actions on feed posts end to end: the "more" menu's report and block, both in the main
 * feed and in one user's post list, and opening a post's photos and video. Each test registers
 * another user who publishes posts through the backend API, then stores a session for the viewer
 * and opens a screen. Posts are found with helpers from the home tests. Menus and confirmations
 * are dialogs that are waited for and looked up through fragment managers, and started screens are
 * read from Robolectric's started-intent queue. The block tests check the outcome in the UI and
 * also in the server's feed or the IM SDK's conversation list.
 */
package com.quarolix.find

import android.view.View
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.quarolix.base.ui.activity.VideoPlayActivity
import com.quarolix.base.ui.dialog.ChoiceDialog
import com.quarolix.base.widget.player.MyJzvdStd
import com.quarolix.find.ui.FindFragment
import com.quarolix.find.ui.widget.FriendsImageLayout
import com.quarolix.home.feedPost
import com.quarolix.home.openProfile
import com.quarolix.home.row
import com.quarolix.find.ui.activity.OtherFindActivity
import com.quarolix.base.utils.UserUtil
import com.quarolix.test.latestToastText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.junit.Assert.assertFalse
import com.quarolix.home.prompt
import com.quarolix.order.report.OrderReportActivity
import com.quarolix.test.Backend
import com.quarolix.test.mainScreen
import com.quarolix.test.startedActivities
import com.quarolix.test.waitUntil
import com.quarolix.www.com.R
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMTextElem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
class FeedTest {
    /** F2: a post's "more" menu: 举报 opens the report screen for the post; 拉黑, confirmed, takes all her rows out of the feed and deletes her chat. */
    @Test
    fun f2_blockAndReportFromTheFeed() {
        // Her id is the IM peer whose chat the block should delete; her token publishes as her.
        val (her, token) = Backend.registeredUser("13900000122", 2, "Feed2")
        // Two text posts with dt_type 1 and no media. The + in the form-encoded text is a space,
        // which is why the feed is searched for "Feed2 second".
        for (text in listOf("Feed2+first", "Feed2+second")) Backend.api("/v1/room/sendarticle", "access-token=$token&content=$text&img_video=&dt_type=1&ratio=1")
        // My id, compared against the IM SDK's logged-in user.
        val me = Backend.storedSession("13900000121", 1, "Hf2")
        mainScreen().use { main ->
            waitUntil("the IM login") { TIMManager.getInstance().loginUser == me }
            TIMManager.getInstance().receiveMessage(TIMConversationType.C2C, her, TIMMessage().apply { addElement(TIMTextElem().apply { text = "hi" }) })
            val post = feedPost(main, "Feed2 second")
            val first = feedPost(main, "Feed2 first")
            // The menu dialog sits in a child manager of one of FindFragment's children, hence the
            // flatMap over their fragment managers.
            val sub = (main.get().fragments[1] as FindFragment).childFragmentManager
            fun more(choice: Int) {
                post.button(R.id.btnMore).performClick()
                val menu = { sub.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<ChoiceDialog>().lastOrNull()?.view }
                waitUntil("the menu") { menu() != null }
                menu()!!.findViewById<View>(choice).performClick()
            }

            startedActivities(main.get())
            more(R.id.choice2)
            // single() fails the test unless exactly one intent is queued.
            val report = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.single()
            assertEquals(OrderReportActivity::class.java.name, report.component?.className)
            // The report carries the post id as orderId, her nickname, and report type "0".
            assertEquals(listOf(post.item().id, "Feed2", "0"), listOf("orderId", "nickname", "reportType").map { report.getStringExtra(it) })

            more(R.id.choice1)
            // Blocking asks first; 确定 confirms it.
            prompt(main.get(), "确定").findViewById<View>(R.id.btn_sure).performClick()
            // Blocking removes every row of hers, including the post whose menu was not used.
            waitUntil("her rows gone") { !post.shown && !first.shown }
            // The chat started by the injected message is gone as well.
            assertTrue(TIMManager.getInstance().conversationList.none { it.peer == her })
        }
    }

    /** F2: in her posts (from her profile), a report takes a reason and is sent; 拉黑, confirmed, blocks her and closes the screen. */
    @Test
    fun f2_reportAndBlockInHerPosts() {
        val (_, token) = Backend.registeredUser("13900000126", 2, "Feed2b")
        Backend.api("/v1/room/sendarticle", "access-token=$token&content=Feed2b+post&img_video=&dt_type=1&ratio=1")
        Backend.storedSession("13900000125", 1, "Hf2b")
        val app = RuntimeEnvironment.getApplication()
        mainScreen().use { main ->
            val herPosts = openProfile(main, "Feed2b").use { profile ->
                waitUntil("the profile") { profile.get().userDetail != null }
                startedActivities(profile.get())
                profile.get().findViewById<View>(R.id.herFind).performClick()
                generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == OtherFindActivity::class.java.name }
            }
            Robolectric.buildActivity(OtherFindActivity::class.java, herPosts).setup().use { screen ->
                val posts = screen.get()
                val list = posts.findViewById<RecyclerView>(R.id.recyclerView)
                // She has exactly one post.
                waitUntil("her post") { (list.adapter as BaseQuickAdapter<*, *>).data.size == 1 }
                fun more(choice: Int) {
                    list.row(0)!!.findViewById<View>(R.id.btnMore).performClick()
                    val menu = { posts.supportFragmentManager.fragments.filterIsInstance<ChoiceDialog>().lastOrNull()?.view }
                    waitUntil("the menu") { menu() != null }
                    menu()!!.findViewById<View>(choice).performClick()
                }
                more(R.id.choice2)
                // Reporting here asks for a reason in an AlertDialog; item 1 is picked and then
                // sent.
                val reasons = ShadowDialog.getLatestDialog() as AlertDialog
                reasons.listView.performItemClick(null, 1, 1)
                reasons.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
                waitUntil("the report sent") { latestToastText() == "举报成功！" }

                more(R.id.choice1)
                prompt(posts, "确定").findViewById<View>(R.id.btn_sure).performClick()
                // Blocking from her post list closes that screen.
                waitUntil("the screen closed") { posts.isFinishing }
            }
        }
        // After the block, the server's feed for the viewer no longer contains her nickname.
        assertFalse("Feed2b" in Backend.api("/v1/room/dynamiclist", "access-token=${UserUtil.getToken()}&page=0"))
    }

    /** F5: a post's photo opens the full-screen viewer on that photo; a video post's full-screen button plays it in VideoPlayActivity. */
    @Test
    fun f5_postImagesAndVideo() {
        val (uid, token) = Backend.registeredUser("13900000124", 2, "Feed5")
        // Media paths are built as uid/0/name and JSON-encoded as a list, so "a" and "b" become
        // ["<uid>/0/a","<uid>/0/b"].
        fun publish(text: String, type: Int, media: List<String>) = Backend.api("/v1/room/sendarticle", "access-token=$token&content=$text&dt_type=$type&ratio=1&img_video=" +
            URLEncoder.encode(media.joinToString(",", "[", "]") { "\"$uid/0/$it\"" }, "UTF-8"))
        publish("Feed5+photos", 1, listOf("a", "b"))
        publish("Feed5+video", 2, listOf("v"))
        Backend.storedSession("13900000123", 1, "Hf5")
        mainScreen().use { main ->
            val photos = feedPost(main, "Feed5 photos").button(R.id.contentLayout) as ViewGroup
            // The photo grid is the single FriendsImageLayout among the content layout's direct
            // children.
            val grid = (0 until photos.childCount).map { photos.getChildAt(it) }.filterIsInstance<FriendsImageLayout>().single()
            assertEquals(2, grid.childCount)
            // Clicks the second photo, index 1.
            grid.getChildAt(1).performClick()
            val viewer = ShadowDialog.getLatestDialog()
            assertTrue(viewer.isShowing)
            // The viewer is a dialog, so its pager is searched from the dialog window's decor
            // view.
            val pager = find(viewer.window!!.decorView, ViewPager2::class.java)!!
            // Two pages, opened on the photo that was clicked.
            assertEquals(listOf(2, 1), listOf(pager.adapter!!.itemCount, pager.currentItem))

            val player = feedPost(main, "Feed5 video").button(R.id.contentLayout).let { find(it, MyJzvdStd::class.java)!! }
            startedActivities(main.get())
            player.fullscreenButton.performClick()
            // The fullscreen button starts VideoPlayActivity with the post's video path.
            val play = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            assertEquals(VideoPlayActivity::class.java.name, play.component?.className)
            assertEquals("$uid/0/v", play.getStringExtra("path"))
        }
    }

    /**
     * Depth-first search that returns the first view of type c, the root included. It returns null
     * when nothing in the tree matches.
     */
    private fun <T : View> find(v: View, c: Class<T>): T? = if (c.isInstance(v)) c.cast(v)
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), c) } }
}
