package com.quarolix.trtc

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.quarolix.base.bean.message.TimCallMessage
import com.quarolix.base.bean.message.TimOrderMessage
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.ui.activity.HtmlActivity
import com.quarolix.base.ui.dialog.ComToastDialog
import com.quarolix.base.utils.md5.MD5
import com.quarolix.base.widget.LPGift.LPGiftView
import com.quarolix.message.tim.TimChatActivity
import com.quarolix.message.ui.activity.DiyMessageListActivity
import com.quarolix.message.ui.activity.VisitorsActivity
import com.quarolix.order.detail.OrderDetailActivity
import com.quarolix.test.Backend
import com.quarolix.test.mainScreen
import com.quarolix.test.startedActivities
import com.quarolix.test.waitUntil
import com.quarolix.www.com.R
import com.quarolix.www.com.ui.dialog.OnlineDialog
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMCustomElem
import com.tencent.imsdk.TIMElem
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMTextElem
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import okhttp3.OkHttpClient
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import retrofit2.Retrofit

/** S12: the IM events TrtcReceive hands on, as the server's system accounts and other phones send them. */
@RunWith(RobolectricTestRunner::class)
class AppEventsTest {
    /**
     * A getter rather than a stored value, because the host creates a new Application for each
     * test and each access must read the current one.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val notifications get() = app.getSystemService(NotificationManager::class.java)!!

    /**
     * Filled only by the create listener set in notificationSound; sounds() counts from it.
     */
    private val players = mutableListOf<ShadowMediaPlayer>()

    /** How many sounds began to play. */
    private fun sounds() = players.count { it.state == ShadowMediaPlayer.State.STARTED || it.state == ShadowMediaPlayer.State.PLAYBACK_COMPLETED }

    /** The notification sound and the volumes a phone has (the host has none). */
    @Before
    fun notificationSound() {
        // Gives every stream index from 0 to 10 a volume of 5 without UI flags, so no sound is
        // muted by a zero volume.
        app.getSystemService(AudioManager::class.java).let { a -> for (stream in 0..10) a.setStreamVolume(stream, 5, 0) }
        // A 500 ms clip with no preparation delay, so a started player soon reaches
        // PLAYBACK_COMPLETED, which sounds() counts as well as STARTED.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI), ShadowMediaPlayer.MediaInfo(500, 0))
        ShadowMediaPlayer.setCreateListener { _, player -> players += player }
    }

    /**
     * Wraps one element in a single-element C2C message from peer.
     */
    private fun receive(peer: String, elem: TIMElem) =
        TIMManager.getInstance().receiveMessage(TIMConversationType.C2C, peer, TIMMessage().apply { addElement(elem) })

    /** The notifications shown, by id. */
    private fun shown() = notifications.activeNotifications.associate { it.id to it.notification }

    /** What the notification with [id] opens when tapped, once it shows. */
    private fun tap(id: Int): Intent {
        // The notification is posted only after the message's handling reaches the main looper, so
        // this waits for it rather than reading shown() once.
        waitUntil("notification $id") { id in shown() }
        // Drops activities queued earlier, so the value returned below is the one this tap
        // started.
        shadowOf(app).clearNextStartedActivities()
        shown()[id]!!.contentIntent.send()
        // Cancelling matters for reused ids: the next tap(777) waits for a new notification
        // instead of finding this one again.
        notifications.cancel(id)
        return shadowOf(app).nextStartedActivity
    }

    /** S12: in the background each message shows a notification that opens the sender's screen: likes, visitors, an order, a link, each one's chat. */
    @Test
    fun s12_backgroundNotificationsOpenTheirScreens() {
        // Ids seen below: messages from system accounts use id 777, while a user's messages use
        // that user's uid as an Int.
        val (him, _) = Backend.registeredUser("13900000541", 1, "TrcKai")
        val (her, _) = Backend.registeredUser("13900000546", 2, "TrcNia")
        val me = Backend.storedSession("13900000540", 2, "TrcJune")
        mainScreen().use { main ->
            waitUntil("the IM login") { TIMManager.getInstance().loginUser == me }
            // Moves the app to the background, so each message below becomes a notification
            // instead of an in-app view.
            main.pause().stop()
            receive("dianzan", TIMTextElem().apply { text = "TrcKai赞了你的动态" })
            assertEquals(DiyMessageListActivity::class.java.name, tap(777).component!!.className)
            receive("access", TIMTextElem().apply { text = "TrcKai看过你" })
            assertEquals(VisitorsActivity::class.java.name, tap(777).component!!.className)
            // Goes through TimOrderMessage's own IM form instead of receive(), so the app sees a
            // real order message.
            TIMManager.getInstance().receiveMessage(TIMConversationType.C2C, him, TimOrderMessage().apply { orderID = "77" }.sendMessage.timMessage)
            // Uses the same id as his chat notification below; tap() cancelled this one, so the
            // next tap(him) waits for the chat's.
            tap(him.toInt()).let { assertEquals(OrderDetailActivity::class.java.name to "77", it.component!!.className to it.getStringExtra("orderId")) }
            receive(him, TIMTextElem().apply { text = "hi" })
            receive(her, TIMTextElem().apply { text = "hello" })
            for (peer in listOf(him, her))  // one for each, each opening its own chat
                // Each intent carries a ChatInfo whose id is the peer, so the two chats are not
                // merged.
                tap(peer.toInt()).let { assertEquals(TimChatActivity::class.java.name to peer, it.component!!.className to (it.getSerializableExtra("chatInfo") as ChatInfo).id) }
            // A msgType 4 custom message whose ext holds a web link; its notification also uses id
            // 777.
            receive("xitong", TIMCustomElem().apply {
                data = "{\"msgType\":4}".toByteArray(); desc = "活动开始了"
                ext = JSONObject(mapOf("url" to "{\"type\":\"web\",\"url\":\"http://127.0.0.1/a.html\",\"title\":\"活动\"}")).toString().toByteArray()
            })
            main.newIntent(tap(777)).restart().resume()  // the app comes back with it
            waitUntil("the page") { HtmlActivity::class.java.name in startedActivities(main.get()) }
        }
    }

    /** S12: in the foreground a user coming online shows the card (once in its interval; its button opens the chat), a red packet its animation; sounds as the switches say (here official and red-packet sounds off). */
    @Test
    fun s12_onlineCardAndRedPacketAnimation() {
        // The card is about her; this phone's user is the one who sees it.
        val (her, _) = Backend.registeredUser("13900000543", 2, "TrcLea")
        val me = Backend.storedSession("13900000542", 1, "TrcLou")
        com.quarolix.home.grantAll()  // the chat opens once its permissions are granted
        // commit() writes before the main screen starts, so the app reads both switches as off
        // from the start.
        app.getSharedPreferences("UserSet", 0).edit().putBoolean("sysOffice", false).putBoolean("sysRedBag", false).commit()
        mainScreen().use { main ->
            waitUntil("the IM login") { TIMManager.getInstance().loginUser == me }
            // userShowInterval 300 means a second card for her inside that interval is skipped,
            // which is checked at the second system(card).
            val card = JSONObject(mapOf("nos" to 1, "uid" to her, "header_version" to "0", "nickname" to "TrcLea", "age" to 24, "gps_address" to "深圳",
                "msg_txt" to "她上线了", "sex" to 2, "goddess_real" to 0, "is_real" to 1, "userShowInterval" to 300, "showtime" to 5000))
            fun system(ext: JSONObject) = receive("xitong", TIMCustomElem().apply { data = "{\"msgType\":4}".toByteArray(); this.ext = ext.toString().toByteArray() })
            // A lambda, so each call reads the fragments the main screen holds at that moment.
            val cards = { main.get().supportFragmentManager.fragments.filterIsInstance<OnlineDialog>() }
            system(card)
            waitUntil("the card") { cards().singleOrNull()?.view?.findViewById<TextView>(R.id.tv_name)?.text == "TrcLea" }
            assertEquals(1, sounds())  // the card's ("其他消息"), not the official one
            system(card)
            shadowOf(Looper.getMainLooper()).idle()
            // Still one card and one sound: the repeated card neither showed nor played.
            assertEquals(1 to 1, cards().size to sounds())
            // Drains the started-activity queue, so the wait below sees only what the card's
            // button starts.
            startedActivities(main.get())
            cards().single().requireView().findViewById<View>(R.id.btn_sure).performClick()
            waitUntil("the chat") { TimChatActivity::class.java.name in startedActivities(main.get()) }
            // nos 2 is a red packet of 100; its sound is switched off above, so the count must
            // stay at 1.
            system(JSONObject(mapOf("nos" to 2, "id" to "9", "uid" to her, "nickname" to "TrcLea", "header_version" to "0", "red_money" to "100")))
            val packets = main.get().findViewById<LinearLayout>(R.id.redBagLayout)
            waitUntil("the red packet") { packets.childCount == 1 }
            assertEquals("发了价值100金币的红包" to 1, (packets.getChildAt(0) as LPGiftView).findViewById<TextView>(R.id.tv_content).text.toString() to sounds())
        }
    }

    /** S12: a call that came in while the app was in the background: its notification brings the app back and the room opens (answered once). */
    @Test
    fun s12_pushResponseOpensTheCallRoom() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val (caller, token) = Backend.registeredUser("13900000545", 1, "TrcKim")
        // Sets the caller's coin balance on the stub server before the call is created.
        Backend.server.user("13900000545").coins = 90
        val me = Backend.storedSession("13900000544", 2, "TrcJo")
        // The caller's phone creates the call through the API; the regex keeps only the digits of
        // the orderid, which serves as both room and order id.
        val room = Regex("\"orderid\":\"(\\d+)\"").find(Backend.api("/v1/index/createusersig",
            "access-token=$token&obj_uid=$me&pay_sign=${MD5.getStringMD5("noPassword$caller")}"))!!.groupValues[1]
        mainScreen().use { main ->
            waitUntil("the IM login") { TIMManager.getInstance().loginUser == me }
            main.pause().stop()
            TIMManager.getInstance().receiveMessage(TIMConversationType.C2C, caller,
                TimCallMessage().apply { msgType = 1; action = 0; roomId = room.toInt(); orderId = room }.sendMessage.timMessage)
            // Incoming calls use notification id 666.
            val call = tap(666)
            // Clears earlier started activities, so the wait below sees only those started after
            // the app comes back.
            startedActivities(main.get())
            main.newIntent(call).restart().resume()
            waitUntil("the call room") { TRTCVideoRoomActivity::class.java.name in startedActivities(main.get()) }
            // Reaches the app's OkHttp dispatcher through Retrofit's private field to tell when
            // every request it sent has been answered.
            val http = HttpManager::class.java.getDeclaredField("retrofit").apply { isAccessible = true }.get(HttpManager.getInstance()) as Retrofit
            waitUntil("the app's requests") { (http.callFactory() as OkHttpClient).dispatcher().runningCallsCount() == 0 }
            shadowOf(Looper.getMainLooper()).idle()  // no second answer (to pay for a call of her own)
            // Any ComToastDialog whose text mentions "充值" would mean a second answer was handled;
            // the list must be empty.
            assertEquals(listOf<String>(), main.get().supportFragmentManager.fragments.filterIsInstance<ComToastDialog>()
                .map { it.requireView().findViewById<TextView>(R.id.content).text.toString() }.filter { "充值" in it })
        }
    }
}
