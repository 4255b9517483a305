/*
 * Exercises the profile screen end to end under Robolectric against a test backend. Each test
 * seeds her account, posts or album through Backend.api, stores a session for the viewer, then
 * opens the main screen and her profile from it. Started screens are read from the shadow
 * application's queue of intents, and dialogs from the fragment manager. Before each tap,
 * startedActivities drains that queue so the assertions see only what the tap started. After the
 * screens close, some tests query the server again to confirm the change was stored there and not
 * only drawn.
 */
package com.quarolix.home

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.quarolix.base.bean.find.Photo
import com.quarolix.base.bean.message.TimApplyMessage
import com.quarolix.base.ui.activity.HtmlActivity
import com.quarolix.base.ui.dialog.ComToastDialog
import com.quarolix.base.ui.dialog.ShareDialog
import com.quarolix.base.utils.UserUtil
import com.quarolix.base.utils.XUtils
import com.quarolix.home.ui.activity.LookPhotoActivity
import com.quarolix.home.ui.activity.LookPhotoAlbumActivity
import com.quarolix.home.ui.activity.UserDetailActivity
import com.quarolix.home.ui.fragment.AlbumPhotoFragment
import com.quarolix.message.tim.TimChatActivity
import com.quarolix.order.report.OrderReportActivity
import com.quarolix.test.Backend
import com.quarolix.test.latestToastText
import com.quarolix.test.mainScreen
import com.quarolix.test.pictureResult
import com.quarolix.test.startedActivities
import com.quarolix.test.waitUntil
import com.quarolix.www.com.R
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMTextElem
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL
import java.net.URLEncoder
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    /** H5: from a profile, share opens the share dialog with her profile's link; report opens the report screen for her; block, confirmed, deletes her chat and closes the profile, and she is gone from the home list and the feed. */
    @Test
    fun h5_shareReportAndBlock() {
        // registeredUser returns her id and token as a pair. Across these tests the middle
        // argument is 2 for the woman and 1 for the man the doc comments describe.
        val (her, herToken) = Backend.registeredUser("13900000102", 2, "Blk5")
        // The form body is URL-encoded, so "+" stands for a space and the feed text becomes "Blk5
        // post", which the last line searches for.
        Backend.api("/v1/room/sendarticle", "access-token=$herToken&content=Blk5+post&img_video=&dt_type=1&ratio=1")
        // storedSession returns my id. It runs before mainScreen so the app opened next runs as
        // this user.
        val me = Backend.storedSession("13900000101", 1, "Hm5")
        val app = RuntimeEnvironment.getApplication()
        mainScreen().use { main ->
            waitUntil("the IM login") { TIMManager.getInstance().loginUser == me }
            // Gives her a one-to-one conversation holding one text message, so the block below has
            // a chat to delete, as checked by the conversation-list assertion.
            TIMManager.getInstance().receiveMessage(TIMConversationType.C2C, her, TIMMessage().apply { addElement(TIMTextElem().apply { text = "hi" }) })
            openProfile(main, "Blk5").use { screen ->
                val profile = screen.get()
                // userDetail is filled once the profile request returns; share, report and block
                // act on it, so the clicks wait for it.
                waitUntil("the profile") { profile.userDetail != null }
                profile.findViewById<View>(R.id.btnShare).performClick()
                // Idling the main looper runs the pending fragment transaction; without it the
                // dialog is not yet in the fragment manager and single() would fail.
                shadowOf(Looper.getMainLooper()).idle()
                val share = profile.supportFragmentManager.fragments.filterIsInstance<ShareDialog>().single()
                // The link is the base URL plus her id and then my id: with her 7 and me 3 it ends
                // in /material/7/3.
                assertEquals("${XUtils.getBaseUrl()}/hw/build/index.html#/material/$her/$me", share.requireArguments().getString("link"))
                share.dismiss()

                // Called only to drain what was started so far, so the report tap is the only
                // intent left in the queue.
                startedActivities(profile)
                shadowOf(profile).clickMenuItem(R.id.menu_report)
                // The sequence pulls intents until the queue returns null; single() fails unless
                // the menu tap started exactly one activity.
                val report = generateSequence { shadowOf(app).nextStartedActivity }.single()
                assertEquals(OrderReportActivity::class.java.name, report.component?.className)
                // The report screen gets her id under "orderId", her nickname, and report type
                // "1".
                assertEquals(listOf(her, "Blk5", "1"), listOf("orderId", "nickname", "reportType").map { report.getStringExtra(it) })

                shadowOf(profile).clickMenuItem(R.id.menu_black)
                // Blocking asks for confirmation first; only the prompt's sure button carries it
                // out.
                prompt(profile, "确定").findViewById<View>(R.id.btn_sure).performClick()
                // The profile finishes only after the block request returns, so this polls instead
                // of asserting at once.
                waitUntil("the profile closed") { profile.isFinishing }
                assertTrue(TIMManager.getInstance().conversationList.none { it.peer == her })
            }
        }
        // The session token is still mine after the screens close, so both queries below are made
        // as the blocker.
        val token = UserUtil.getToken()
        // Her nickname missing from the home list and her post missing from feed page 0 show that
        // the block was stored on the server.
        assertFalse("Blk5" in Backend.api("/v1/index/homelist", "access-token=$token&options=3&page=1"))
        assertFalse("Blk5 post" in Backend.api("/v1/room/dynamiclist", "access-token=$token&page=0"))
    }

    /** H6: her post in the feed opens the chat with her, and "date her" is refused with its toast while she is unverified; the same two from her profile. */
    @Test
    fun h6_chatAndDateFromProfileAndFeed() {
        val (her, herToken) = Backend.registeredUser("13900000104", 2, "Chat6")
        Backend.api("/v1/room/sendarticle", "access-token=$herToken&content=Chat6+post&img_video=&dt_type=1&ratio=1")
        Backend.storedSession("13900000103", 1, "Hm6")
        grantAll()
        val app = RuntimeEnvironment.getApplication()
        // Skips started intents of other classes and reads the ChatInfo of the first chat screen.
        // first() throws if no chat was started.
        fun chatOpened(): ChatInfo {
            val intent = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == TimChatActivity::class.java.name }
            return intent.getSerializableExtra("chatInfo") as ChatInfo
        }
        mainScreen().use { main ->
            val post = feedPost(main, "Chat6 post")
            // Drains earlier intents so chatOpened sees only what the feed buttons start.
            startedActivities(main.get())
            post.button(R.id.btnPrivateChat).performClick()
            assertEquals(her, chatOpened().id)
            post.button(R.id.btnFlirt).performClick()
            // She is unverified, so "date her" is refused with a toast instead of opening
            // anything.
            waitUntil("the refusal") { latestToastText() == "她还没有进行认证，暂时还不能约她哟！" }
            // Clears the recorded toasts so the profile's refusal below cannot pass on the feed's
            // earlier one.
            org.robolectric.shadows.ShadowToast.reset()

            openProfile(main, "Chat6").use { screen ->
                val profile = screen.get()
                waitUntil("the profile") { profile.userDetail != null }
                profile.findViewById<View>(R.id.btnChat).performClick()
                // From the profile, the chat also gets her nickname as its chatName.
                assertEquals(listOf(her, "Chat6"), chatOpened().let { listOf(it.id, it.chatName) })
                profile.findViewById<View>(R.id.btnOrder).performClick()
                waitUntil("the refusal") { latestToastText() == "她还没有进行认证，暂时还不能约她哟！" }
            }
        }
    }

    /** H8: a profile shows the first seven of her nine photos and a "more" tile, which opens her whole album; a photo there opens the viewer. With her album locked, asking with a selfie (uploaded to the OSS store) sends the album request card and shows that it waits. */
    @Test
    fun h8_photoGridAlbumAndAsk() {
        val (her, herToken) = Backend.registeredUser("13900000106", 2, "Alb8")
        // Nine photos, each with the value 1 that h9 uses for an open photo.
        album(herToken, 1, 1, 1, 1, 1, 1, 1, 1, 1)
        val me = Backend.storedSession("13900000105", 1, "Hm8")
        grantAll()
        val app = RuntimeEnvironment.getApplication()
        mainScreen().use { main ->
            openProfile(main, "Alb8").use { screen ->
                val grid = screen.get().findViewById<RecyclerView>(R.id.photoList)
                // The lambda reads the adapter's data on every call, because the list is filled
                // only after the profile loads.
                @Suppress("UNCHECKED_CAST") val photos = { (grid.adapter as BaseQuickAdapter<Photo, *>).data }
                // Eight entries means seven photos plus the "more" tile.
                waitUntil("the photo grid") { photos().size == 8 }
                assertEquals("0", photos().last().id)  // the "more" tile
                startedActivities(screen.get())
                // Row 7 is the eighth entry, the "more" tile; its tap starts only the album
                // screen.
                grid.row(7)!!.performClick()
                val albumIntent = generateSequence { shadowOf(app).nextStartedActivity }.single()
                Robolectric.buildActivity(LookPhotoAlbumActivity::class.java, albumIntent).setup().use { album ->
                    val list = album.get().findViewById<RecyclerView>(R.id.recyclerView)
                    // The album lists all nine photos, against the seven in the grid.
                    waitUntil("the album") { list.adapter!!.itemCount == 9 }
                    list.row(8)!!.performClick()
                    val look = generateSequence { shadowOf(app).nextStartedActivity }.first()
                    assertEquals(LookPhotoActivity::class.java.name, look.component?.className)
                    // Row 8 is the last of the nine, so the viewer opens at index 8 for her. The
                    // -1 default makes a missing extra fail the comparison.
                    assertEquals(listOf(her, "8"), listOf(look.getStringExtra("uid"), "${look.getIntExtra("index", -1)}"))
                }
            }

            // Locks her album on the server; the profile opened next reads the lock and shows the
            // ask button instead of photos.
            Backend.api("/v1/site/privacyset", "access-token=$herToken&key_name=photo_lock&val=1")
            openProfile(main, "Alb8").use { screen ->
                val profile = screen.get()
                val ask = { profile.findViewById<View>(R.id.btnUnlock) }
                // The ask button appears only after the locked profile loads, so this polls its
                // visibility.
                waitUntil("the locked album") { ask()?.visibility == View.VISIBLE }
                ask()!!.performClick()
                prompt(profile, "选照片").findViewById<View>(R.id.btn_sure).performClick()
                // The photo picker is started for a result, and the test answers it in place of
                // the user.
                val picker = shadowOf(profile).nextStartedActivityForResult
                // pictureResult wraps the cached file as the picker's selection; sending the
                // request uploads it as the selfie.
                shadowOf(profile).receiveResult(picker.intent, Activity.RESULT_OK, pictureResult(File(app.cacheDir, "selfie.png")))
                waitUntil("the request sent") { profile.findViewById<TextView>(R.id.tv_lock).text == "申请已发送，待对方确认后即可查看相册" }
                // With the request sent, the ask button is hidden so it cannot be sent twice.
                assertEquals(View.GONE, ask()!!.visibility)
                // The last custom message to her is the album request card.
                assertEquals(TimApplyMessage.ApplyType_Info, lastApplyType(her))
            }
        }
        // The selfie reached the store, and the owner can look at it once.
        val look = Backend.api("/v1/center/applylookimg", "access-token=$herToken&man_uid=$me&is_status=3")
        // Pulls the first "url" field out of the JSON reply; find!! fails if the reply has none.
        val selfie = Regex("\"url\":\"([^\"]+)\"").find(look)!!.groupValues[1]
        assertTrue(URL("${Backend.server.url()}/$selfie").readBytes().isNotEmpty())  // its OSS key
        // A second query reports is_look 1, so the first query counted as her one look.
        assertTrue("\"is_look\":1" in Backend.api("/v1/center/applylookimg", "access-token=$herToken&man_uid=$me&is_status=3"))
    }

    /** H9: her photos full screen: an open one shows; a red-packet one asks for its price (the payment confirm), is refused without coins and shows once paid with coins a test sets; a burn-after-reading one shows for 3 seconds on a long press, then is burnt with the VIP upsell, and stays burnt. */
    @Test
    fun h9_fullScreenRedPacketAndBurnPhotos() {
        // She gets three photos valued 1, 2 and 3: an open one, a red-packet one and a
        // burn-after-reading one, at pager pages 0, 1 and 2.
        val (_, herToken) = Backend.registeredUser("13900000108", 2, "Look9")
        album(herToken, 1, 2, 3)
        Backend.storedSession("13900000107", 1, "Hm9")
        mainScreen().use { main ->
            openProfile(main, "Look9").use { screen ->
                val grid = screen.get().findViewById<RecyclerView>(R.id.photoList)
                // Three entries and no "more" tile, since she has fewer than seven photos.
                waitUntil("the photo grid") { grid.adapter!!.itemCount == 3 }
                startedActivities(screen.get())
                // Row 1 is the red-packet photo, so the viewer starts at page 1.
                grid.row(1)!!.performClick()
            }
            val app = RuntimeEnvironment.getApplication()
            // The profile is closed by now, but its started intent is still queued; other started
            // screens are skipped.
            val intent = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == LookPhotoActivity::class.java.name }
            Robolectric.buildActivity(LookPhotoActivity::class.java, intent).setup().use { screen ->
                val look = screen.get()
                val pager = look.findViewById<ViewPager2>(R.id.viewPager)
                // Each call advances the looper by 20 ms so the pager can create its fragments
                // while waitUntil polls. Before then, getOrNull returns null.
                fun page(i: Int): View? { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); return (look.fragments.getOrNull(i) as? AlbumPhotoFragment)?.view }
                // The page must be current and also have its pay button drawn.
                waitUntil("the red-packet photo") { pager.currentItem == 1 && page(1)?.findViewById<View>(R.id.btnSend) != null }
                val red = page(1)!!
                assertEquals("发红包看照片", red.findViewById<TextView>(R.id.tv_title).text.toString())
                // The price starts with 10, matching the coin changes checked below: 50 to 40 for
                // me and 10 for her.
                assertTrue(red.findViewById<TextView>(R.id.money).text.startsWith("10"))

                red.findViewById<View>(R.id.btnSend).performClick()
                prompt(look, "确认").findViewById<View>(R.id.btn_sure).performClick()  // the price confirmed; no coins
                // With no coins, the recharge prompt follows; cancelling it leaves the photo
                // locked.
                prompt(look, "去充值").findViewById<View>(R.id.btn_cancel).performClick()
                settle()
                assertEquals(View.VISIBLE, red.findViewById<View>(R.id.btnSend).visibility)
                // Nothing was charged for the refused attempt.
                assertEquals(0, Backend.server.user("13900000107").coins)

                // Coins are set straight on the server user; the app reads them on its next
                // payment request.
                Backend.server.user("13900000107").coins = 50
                red.findViewById<View>(R.id.btnSend).performClick()
                prompt(look, "确认").findViewById<View>(R.id.btn_sure).performClick()
                // 50 minus the price of 10 leaves 40.
                waitUntil("the photo paid") { Backend.server.user("13900000107").coins == 40 }
                settle()
                assertFalse(red.findViewById<View>(R.id.btnSend).isShown)
                // She receives the whole price.
                assertEquals(10, Backend.server.user("13900000108").coins)

                // Moves to the burn-after-reading page without a swipe.
                pager.currentItem = 2
                waitUntil("the burn-after-reading photo") { page(2)?.findViewById<View>(R.id.fireTv1) != null }
                val burn = page(2)!!
                val image = burn.findViewById<View>(R.id.photoImg)  // the photo view takes a long press through its gesture detector
                // Both events share the down time, so the detector treats them as one gesture.
                val at = SystemClock.uptimeMillis()
                image.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
                // Holding 800 ms exceeds the platform's long-press timeout, so the long press
                // fires before the up event.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
                image.dispatchTouchEvent(MotionEvent.obtain(at, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5f, 5f, 0))
                waitUntil("the countdown") { burn.findViewById<View>(R.id.timer).visibility == View.VISIBLE }
                look.window.decorView.dispatchWindowVisibilityChanged(View.VISIBLE)  // the host reports every window gone; a countdown ticks only in a shown one
                assertEquals("2", burn.findViewById<TextView>(R.id.timer).text.toString())  // 3 seconds for a man without VIP, counting down
                // Three seconds later the countdown has ended and the photo reads as burnt.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
                assertEquals("照片已查看", burn.findViewById<TextView>(R.id.fireTv1).text.toString())
                startedActivities(look)
                burn.findViewById<View>(R.id.btnVip).performClick()
                // The VIP button starts exactly one screen, the HTML page.
                assertEquals(listOf(HtmlActivity::class.java.name), startedActivities(look))
            }
        }
        // The fields are matched as one substring, so the check also depends on their order in the
        // server's JSON reply.
        assertTrue("\"status\":3,\"is_self\":-1,\"is_red\":0,\"is_fire\":1" in
            Backend.api("/v1/room/othersphoto", "access-token=${UserUtil.getToken()}&uid=${Backend.server.profile("13900000108")!!["id"]}"))
    }
}
