package com.quarolix.message

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SPUtils
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.quarolix.base.bean.message.TimApplyMessage
import com.quarolix.base.bean.message.TimLocationMessage
import com.quarolix.base.bean.order.OrderInfo
import com.quarolix.base.bus.LiveDataBus
import com.quarolix.base.ui.activity.VideoPlayActivity
import com.quarolix.message.tim.TimChatActivity
import com.quarolix.message.ui.activity.MapPickerActivity
import com.quarolix.order.create.CreateOrderDetailActivity
import com.quarolix.test.Backend
import com.quarolix.test.latestToastText
import com.quarolix.test.mainScreen
import com.quarolix.test.startedActivities
import com.quarolix.test.waitUntil
import com.quarolix.trtc.TRTCVideoRoomActivity
import com.quarolix.user.ui.activity.ProveActivity
import com.quarolix.www.com.R
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMImageElem
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMValueCallBack
import com.tencent.imsdk.TIMVideoElem
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Taps the action of the chat's "more" panel that says title. */
fun moreAction(chat: TimChatActivity, title: String) {
    startedActivities(chat)
    chat.findViewById<View>(R.id.more_btn).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    val panel = chat.findViewById<ChatLayout>(R.id.chat_layout).inputLayout.inputMoreFragment.requireView()
    fun lay(v: View) = v.apply { measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY)); layout(0, 0, 1080, 800) }
    lay(panel)
    fun find(v: View): View? = if (v is TextView && v.text == title) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    var item = find(lay(panel))!!
    while ((item.parent as View) !is RecyclerView) item = item.parent as View
    item.performClick()
}

/** The messages of the conversation with peer, oldest first. */
fun messages(peer: String): List<TIMMessage> {
    var out = listOf<TIMMessage>()
    TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer).getLocalMessage(99, null, object : TIMValueCallBack<List<TIMMessage>> {
        override fun onSuccess(msgs: List<TIMMessage>) { out = msgs.reversed() }
        override fun onError(code: Int, desc: String?) {}
    })
    shadowOf(Looper.getMainLooper()).idle()
    return out
}

/** The next activity started for a result that matches. */
fun forResult(activity: Activity, match: (org.robolectric.shadows.ShadowActivity.IntentForResult) -> Boolean) =
    generateSequence { shadowOf(activity).nextStartedActivityForResult }.first(match)

/** The started activity of class cls since the last call, if any. */
fun started(activity: Activity, cls: Class<*>): Intent? =
    generateSequence { shadowOf(activity.application).nextStartedActivity }.lastOrNull { it.component?.className == cls.name }

@RunWith(RobolectricTestRunner::class)
class ChatActionsTest {
    /** M3: the album action picks a photo and a video (PictureSelector); both go out as messages and show in the chat; a tap on the video plays it. */
    @Test
    fun m3_sendPhotoAndVideo() {
        val (gia, _) = Backend.registeredUser("13900000241", 2, "Gia3")
        Backend.storedSession("13900000240", 1, "Hank3")
        mainScreen().use { main ->
            openChat(main, gia).use { screen ->
                val chat = screen.get()
                moreAction(chat, "相册")
                val request = forResult(chat) { it.requestCode == 188 }
                val image = File(chat.cacheDir, "photo.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
                val video = LocalMedia().apply { path = File(chat.cacheDir, "clip.mp4").path; mimeType = "video/mp4"; duration = 5000; width = 320; height = 240 }
                shadowOf(chat).receiveResult(request.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION,
                    arrayListOf(LocalMedia().apply { path = image.path; mimeType = "image/png"; width = 8; height = 8 }, video)))
                waitUntil("both sent") { messages(gia).map { it.getElement(0) }.let { e -> e.any { it is TIMImageElem } && e.any { it is TIMVideoElem } } }
                waitUntil("both shown") { chatRows(chat).map { it.allTexts() }.flatten().containsAll(listOf("[图片]", "[视频]")) }
                startedActivities(chat)
                chatRows(chat).last { "[视频]" in it.allTexts() }.card().let { (it.parent as View).performClick() }
                assertTrue(VideoPlayActivity::class.java.name in startedActivities(chat))
            }
        }
    }

    /** M4: the location action opens the map to pick a place (nearby places, a typed search with its input tips); the pick goes out as a location card; a received one opens the map to view. */
    @Test
    fun m4_sendAndViewALocation() {
        val (ida, _) = Backend.registeredUser("13900000243", 2, "Ida4")
        Backend.storedSession("13900000242", 1, "Ike4")
        mainScreen().use { main ->
            openChat(main, ida).use { screen ->
                val chat = screen.get()
                moreAction(chat, "位置")
                val request = forResult(chat) { it.intent.component?.className == MapPickerActivity::class.java.name }
                assertTrue(request.intent.getBooleanExtra("sendLocation", false))
                Robolectric.buildActivity(MapPickerActivity::class.java, request.intent).setup().use { picker ->
                    val map = picker.get()
                    @Suppress("UNCHECKED_CAST")
                    val places = { map.mAdapter.data.map { it.title } }
                    waitUntil("places nearby") { places().isNotEmpty() }
                    map.findViewById<SearchView>(R.id.search_view).setQuery("KTV", false)
                    waitUntil("the search") { places().firstOrNull() == "麦颂KTV(西单店)" }
                    map.findViewById<SearchView>(R.id.search_view).setQuery("KTV", true)  // submitted: the first place picked
                    map.findViewById<View>(R.id.btnSend).performClick()
                    assertTrue(map.isFinishing)
                    shadowOf(chat).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(map).resultIntent)
                }
                waitUntil("the location card") { customMessages(ida).isNotEmpty() && chatRows(chat).any { "麦颂KTV(西单店)" in it.allTexts() } }

                receive(ida, TimLocationMessage().apply { latitude = "39.916345"; longitude = "116.397155"; desc = "故宫博物院,,景山前街4号" }.sendMessage.timMessage)
                waitUntil("her location") { chatRows(chat).any { "景山前街4号" in it.allTexts() } }
                startedActivities(chat)
                chatRows(chat).last { "景山前街4号" in it.allTexts() }.card().performClick()
                val view = started(chat, MapPickerActivity::class.java)!!
                Robolectric.buildActivity(MapPickerActivity::class.java, view).setup().use { picker ->
                    assertEquals("故宫博物院", picker.get().findViewById<TextView>(R.id.adTitle).text)
                    assertEquals(View.INVISIBLE, picker.get().findViewById<View>(R.id.btnSend).visibility)
                }
            }
        }
    }

    /** M5: a man's video call from the chat asks to confirm the price (119), then the recharge prompt (333); with coins (set by the test) the tip's "video_chat" link opens the call room. */
    @Test
    fun m5_videoCallFromTheChat() {
        val (joy, _) = Backend.registeredUser("13900000245", 2, "Joy5")
        Backend.storedSession("13900000244", 1, "Jim5")
        mainScreen().use { main ->
            openChat(main, joy).use { screen ->
                val chat = screen.get()
                chat.findViewById<View>(R.id.btnCall).performClick()
                prompt(chat, "每分钟消费30")
                prompt(chat, "请先充值")

                Backend.server.user("13900000244").coins = 90
                receive(joy, TimApplyMessage().apply { msgType = 7; gifIndex = 4 }.sendMessage.timMessage)  // the hint of index 4: a video call
                val link = { chatRows(chat).lastOrNull { "视频聊天" in it.allTexts() }?.findViewById<View>(R.id.tips_text2) }
                waitUntil("the tip") { link() != null }
                startedActivities(chat)
                link()!!.performClick()
                prompt(chat, "每分钟消费30")
                waitUntil("the call room") { TRTCVideoRoomActivity::class.java.name in startedActivities(chat) }
            }
        }
    }

    /** M9: a date order with the partner: refused with its toast while she is not verified; for a verified one (level set by the test) the chat opened with action "order", btnMeet, the "约会" action and the tip's link all open the order form with her as its target. */
    @Test
    fun m9_dateOrderFromTheChat() {
        val (kim, _) = Backend.registeredUser("13900000247", 2, "Kim9")
        Backend.storedSession("13900000246", 1, "Ken9")
        mainScreen().use { main ->
            openChat(main, kim).use { screen ->
                screen.get().findViewById<View>(R.id.btnMeet).performClick()
                assertEquals("她还没有进行认证，暂时还不能约她哟！", latestToastText())
            }
            Backend.server.user("13900000247").serverLevel = 1
            openChat(main, kim, "order").use { screen ->
                val chat = screen.get()
                fun target() = started(chat, CreateOrderDetailActivity::class.java)?.getParcelableExtra<OrderInfo>("orderInfo")?.targetUser?.id
                waitUntil("the order form") { target() == kim }
                chat.findViewById<View>(R.id.btnMeet).performClick()
                assertEquals(kim, target())
                moreAction(chat, "约会")
                assertEquals(kim, target())
                receive(kim, TimApplyMessage().apply { msgType = 7; gifIndex = 8 }.sendMessage.timMessage)  // the hint of index 8: a date
                val link = { chatRows(chat).lastOrNull { "发起约会" in it.allTexts() }?.findViewById<View>(R.id.tips_text2) }
                waitUntil("the tip") { link() != null }
                link()!!.performClick()
                assertEquals(kim, target())
            }
        }
    }

    /** M9: a woman's chat asks her to pass the real-person check (its screen on a tap) until "realProveSuccess" says she did. */
    @Test
    fun m9_realPersonPromptForWomen() {
        val (lou, _) = Backend.registeredUser("13900000249", 1, "Lou9")
        Backend.storedSession("13900000248", 2, "Liz9")
        mainScreen().use { main ->
            openChat(main, lou).use { screen ->
                val chat = screen.get()
                val limit = chat.findViewById<TextView>(R.id.tvChatLimit)
                waitUntil("the prompt") { limit.visibility == View.VISIBLE }
                assertEquals("戳我完成真人认证开始聊天", limit.text)
                startedActivities(chat)
                limit.performClick()
                assertTrue(ProveActivity::class.java.name in startedActivities(chat))
                LiveDataBus.get("realProveSuccess").post(true)
                waitUntil("the prompt gone") { limit.visibility == View.GONE }
            }
        }
    }

    /** M9: the anti-fraud banner shows for 30 s, again in the next chat, and never after it is closed; the gift-button guide shows once. */
    @Test
    fun m9_antiFraudBannerAndGiftGuide() {
        val (mia, _) = Backend.registeredUser("13900000251", 2, "Mia9")
        Backend.storedSession("13900000250", 1, "Max9")
        mainScreen().use { main ->
            fun banner(chat: TimChatActivity) = chat.findViewById<ChatLayout>(R.id.chat_layout).noticeLayout
            fun guide(chat: TimChatActivity) = chat.window.decorView.findViewById<View>(R.id.btnSure)
            openChat(main, mia).use { screen ->
                val chat = screen.get()
                assertEquals(View.VISIBLE, banner(chat).visibility)
                assertTrue(banner(chat).content.text.startsWith("为避免遭受损失"))
                waitUntil("the gift guide") { guide(chat) != null }
                guide(chat).performClick()
                assertTrue(SPUtils.getInstance("base").getBoolean("guideMessage"))
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
                assertEquals(View.GONE, banner(chat).visibility)
            }
            openChat(main, mia).use { screen ->
                val chat = screen.get()
                assertEquals(View.VISIBLE, banner(chat).visibility)
                banner(chat).performClick()
                assertEquals(View.GONE, banner(chat).visibility)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                assertTrue(guide(chat) == null)
            }
            openChat(main, mia).use { screen -> assertFalse(banner(screen.get()).isShown) }
        }
    }
}
