package com.quarolix.trtc

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.widget.Chronometer
import android.view.View
import android.widget.TextView
import com.quarolix.base.bean.message.TimCallMessage
import com.quarolix.base.bean.trtc.UserSig
import com.quarolix.base.bus.LiveDataBus
import com.quarolix.base.ui.dialog.ComToastDialog
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.ui.activity.HtmlActivity
import com.quarolix.message.tim.TimChatActivity
import com.quarolix.order.dialog.CreateOrderThemeDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.quarolix.base.utils.md5.MD5
import com.quarolix.test.latestToastText
import com.quarolix.test.startedActivities
import com.quarolix.trtc.adapter.ConfigHelper
import com.quarolix.trtc.floatview.FloatingService
import com.quarolix.trtc.widget.videolayout.TRTCVideoLayoutManager
import android.view.ViewGroup
import android.view.WindowManager
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadow.api.Shadow
import java.net.HttpURLConnection
import java.net.URL
import com.quarolix.base.utils.UserUtil
import com.quarolix.test.Backend
import com.quarolix.test.mainScreen
import com.quarolix.test.waitUntil
import com.quarolix.www.com.ui.MainActivity
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.tencent.trtc.TRTCCloud
import okhttp3.OkHttpClient
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import retrofit2.Retrofit
import java.time.Duration

/** A call between two stored users: this phone's side through the app, the other phone's part played through the server, IM and TRTC stand-ins. */
@RunWith(RobolectricTestRunner::class)
class CallRoomTest {
    @Before
    fun permissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    }

    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** The next activity of class c the app started, built from the intent it sent. */
    private fun <T : android.app.Activity> started(c: Class<T>): ActivityController<T> {
        lateinit var intent: Intent
        waitUntil(c.simpleName) {
            generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
                .firstOrNull { it.component?.className == c.name }?.also { intent = it } != null
        }
        // The host doesn't tell the views that their window shows, as a phone's window manager does (a Chronometer ticks only then).
        return Robolectric.buildActivity(c, intent).setup().also { it.get().window.decorView.dispatchWindowVisibilityChanged(View.VISIBLE) }
    }

    /** Waits until the app's requests sent so far are answered. */
    private fun requestsDone() = waitUntil("the app's requests") {
        val retrofit = HttpManager::class.java.getDeclaredField("retrofit").apply { isAccessible = true }.get(HttpManager.getInstance()) as Retrofit
        (retrofit.callFactory() as OkHttpClient).dispatcher().runningCallsCount() == 0
    }

    /** The call messages this phone sent to peer over IM, oldest first. */
    private fun callMessages(peer: String) = TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer).let { c ->
        var out = listOf<TimCallMessage>()
        c.getLocalMessage(100, null, object : com.tencent.imsdk.TIMValueCallBack<List<com.tencent.imsdk.TIMMessage>> {
            override fun onSuccess(msgs: List<com.tencent.imsdk.TIMMessage>) {
                out = msgs.filter { it.isSelf }.mapNotNull { TimCallMessage.convert2CustomMessage(it.getElement(0)) }.reversed()
            }
            override fun onError(code: Int, desc: String?) {}
        })
        shadowOf(Looper.getMainLooper()).idle()
        out
    }

    /** On the main screen, calls callee (the jumpHome event), confirms the dialog and the price: the caller's room. */
    private fun placeCall(main: ActivityController<MainActivity>, callee: String, nickname: String): ActivityController<TRTCVideoRoomActivity> {
        val prompt = { main.get().supportFragmentManager.fragments.filterIsInstance<ComToastDialog>().lastOrNull()?.view }
        fun confirm(text: String) {
            waitUntil("\"$text\"") { prompt()?.findViewById<TextView>(R.id.content)?.text?.contains(text) == true }
            prompt()!!.findViewById<View>(R.id.btn_sure).performClick()
        }
        LiveDataBus.get("jumpHome", String::class.java).post(JSONObject(mapOf("type" to "call", "param" to nickname, "param1" to callee)).toString())
        confirm("拨打视频电话")
        confirm("每分钟消费30")
        return started(TRTCVideoRoomActivity::class.java)
    }

    /** The other phone (callee, token) answers call: its app asks the server for its sig, then enters the TRTC room. */
    private fun answer(callee: String, token: String, call: UserSig) {
        val sig = Backend.api("/v1/index/createusersig", "access-token=$token&obj_uid=${UserUtil.getUid()}&orderid=${call.orderid}&pay_sign=x")
        check("\"code\":1" in sig) { sig }
        TRTCCloud.remoteEnter(call.orderid.toInt(), callee)
    }

    /** T1: a placed call sends the IM invite and opens the room as caller; the other phone's answer joins both and the call runs. */
    @Test
    fun t1_placedCallIsAnswered() {
        val (callee, token) = Backend.registeredUser("13900000502", 2, "TrcTia")
        Backend.storedSession("13900000501", 1, "TrcTom")
        Backend.server.user("13900000501").coins = 300
        mainScreen().use { main ->
            placeCall(main, callee, "TrcTia").use { room ->
                val call = room.get()
                val invite = callMessages(callee).last()
                assertEquals(0, invite.action)
                assertEquals(call.userSig.orderid, invite.orderId)
                assertTrue(call.isCall)
                waitUntil("the callee's card") { call.findViewById<TextView>(R.id.x8_hint).text.toString() == "正在呼叫中......" }

                answer(callee, token, call.userSig)
                waitUntil("the call to connect") { call.isCalling }
                assertEquals(View.VISIBLE, call.findViewById<View>(R.id.timer).visibility)
                assertEquals(View.VISIBLE, call.findViewById<View>(R.id.btnGift).visibility)
                assertEquals(View.VISIBLE, call.findViewById<View>(R.id.btnMeet).visibility)
            }
        }
    }

    /** T1: a call nobody answers in 60 s is dropped at the server (videocallmsg) and hung up with "no answer" (action 3). */
    @Test
    fun t1_noAnswerTimesOut() {
        val (callee, token) = Backend.registeredUser("13900000504", 2, "TrcUna")
        val me = Backend.storedSession("13900000503", 1, "TrcUgo")
        Backend.server.user("13900000503").coins = 300
        mainScreen().use { main ->
            placeCall(main, callee, "TrcUna").use { room ->
                val timer = room.get().findViewById<Chronometer>(R.id.timer)
                repeat(90) { if (!room.get().isFinishing) idle(1) }
                assertTrue(room.get().isFinishing)
                assertTrue(SystemClock.elapsedRealtime() - timer.base >= 60_000)
                assertEquals(listOf(0, 3), callMessages(callee).map { it.action })
                requestsDone()
                val late = Backend.api("/v1/index/createusersig", "access-token=$token&obj_uid=$me&orderid=${room.get().userSig.orderid}&pay_sign=x")
                assertFalse(late, "\"code\":1" in late)
            }
        }
    }

    /** The other phone (caller, token) calls me: it gets the room from the server, enters it and sends the IM invite; the room my app opens. */
    private fun incoming(caller: String, token: String, me: String): ActivityController<TRTCVideoRoomActivity> {
        val placed = Backend.api("/v1/index/createusersig", "access-token=$token&obj_uid=$me&pay_sign=${MD5.getStringMD5("noPassword$caller")}")
        val room = Regex("\"orderid\":\"(\\d+)\"").find(placed)!!.groupValues[1]
        TRTCCloud.remoteEnter(room.toInt(), caller)
        reply(caller, 0, room)
        idle(1)  // the invite is answered a second after it arrives
        return started(TRTCVideoRoomActivity::class.java)
    }

    /** A call message (action) from the other phone peer. */
    private fun reply(peer: String, action: Int, room: String = "") {
        val message = TimCallMessage().apply { msgType = 1; this.action = action; roomId = room.toIntOrNull() ?: 0; orderId = room }
        TIMManager.getInstance().receiveMessage(TIMConversationType.C2C, peer, message.sendMessage.timMessage)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** T1: an incoming call rings with the answer button; answering (camera and mic granted) enters the room and joins the caller. */
    @Test
    fun t1_incomingCallIsAnswered() {
        val (caller, token) = Backend.registeredUser("13900000506", 1, "TrcVic")
        Backend.server.user("13900000506").coins = 300
        val me = Backend.storedSession("13900000505", 2, "TrcVera")
        mainScreen().use {
            waitUntil("the IM login") { TIMManager.getInstance().loginUser == me }
            incoming(caller, token, me).use { room ->
                val call = room.get()
                assertFalse(call.isCall)
                assertEquals(View.VISIBLE, call.findViewById<View>(R.id.btnAnswer).visibility)
                call.findViewById<View>(R.id.btnAnswer).performClick()
                waitUntil("the call to connect") { call.isCalling }
                assertEquals(View.GONE, call.findViewById<View>(R.id.btnAnswer).visibility)
                assertEquals(View.VISIBLE, call.findViewById<View>(R.id.btnGirlGift).visibility)
                assertEquals(View.GONE, call.findViewById<View>(R.id.btnGift).visibility)
            }
        }
    }

    /** T1: while a call rings, another invite gets "busy" (action 6); hanging up before answering rejects the call (action 2). */
    @Test
    fun t1_calleeIsBusyAndRejects() {
        val (caller, token) = Backend.registeredUser("13900000508", 1, "TrcWes")
        val (other, _) = Backend.registeredUser("13900000509", 1, "TrcWim")
        Backend.server.user("13900000508").coins = 300
        val me = Backend.storedSession("13900000507", 2, "TrcWen")
        mainScreen().use {
            waitUntil("the IM login") { TIMManager.getInstance().loginUser == me }
            incoming(caller, token, me).use { room ->
                reply(other, 0, "1")
                waitUntil("the busy reply") { callMessages(other).map { it.action } == listOf(6) }
                room.get().findViewById<View>(R.id.btnHangup).performClick()
                assertTrue(room.get().isFinishing)
                assertEquals(listOf(2), callMessages(caller).map { it.action })
            }
        }
    }

    /** T1: the caller's room closes when the one called is busy (toast) or rejects the call (VideoBusy, VideoHangup). */
    @Test
    fun t1_callerHearsBusyAndReject() {
        val (callee, _) = Backend.registeredUser("13900000516", 2, "TrcAda")
        Backend.storedSession("13900000515", 1, "TrcAbe")
        Backend.server.user("13900000515").coins = 300
        mainScreen().use { main ->
            placeCall(main, callee, "TrcAda").use { room ->
                reply(callee, 6)
                waitUntil("the busy toast") { latestToastText() == "对方忙线中请稍后再拨!" }
                assertTrue(room.get().isFinishing)
            }
            placeCall(main, callee, "TrcAda").use { room ->
                reply(callee, 2)
                waitUntil("the room to close") { room.get().isFinishing }
            }
        }
    }

    /** Seconds since the call connected. */
    private fun callTime(call: TRTCVideoRoomActivity) = (SystemClock.elapsedRealtime() - call.findViewById<Chronometer>(R.id.timer).base) / 1000

    /** Connects a call from this phone (coins set) to a new callee: the caller's room, connected. */
    private fun connected(main: ActivityController<MainActivity>, callee: Pair<String, String>, nickname: String) =
        placeCall(main, callee.first, nickname).also { room ->
            answer(callee.first, callee.second, room.get().userSig)
            waitUntil("the call to connect") { room.get().isCalling }
        }

    /**
     * T2: in a running call each control does what it says: switch camera, mute mic, own video off, beauty panel, grid layout,
     * feature settings, music, a tap on the big view slides the controls away, the floating window (overlay permission granted).
     */
    @Test
    fun t2_inCallControls() {
        val callee = Backend.registeredUser("13900000512", 2, "TrcXia")
        Backend.storedSession("13900000511", 1, "TrcXan")
        Backend.server.user("13900000511").coins = 300
        mainScreen().use { main ->
            connected(main, callee, "TrcXia").use { room ->
                val call = room.get()
                fun click(id: Int) = call.findViewById<View>(id).performClick().also { shadowOf(Looper.getMainLooper()).idle() }
                click(R.id.mIvSwitchCamera)
                assertFalse(call.mTRTCCloudManager!!.isFontCamera)
                click(R.id.btnCamera2)
                assertTrue(call.mTRTCCloudManager!!.isFontCamera)
                click(R.id.btnMute)
                assertFalse(ConfigHelper.getInstance().audioConfig.isEnableAudio)
                click(R.id.mIvEnableAudio)
                assertTrue(ConfigHelper.getInstance().audioConfig.isEnableAudio)
                click(R.id.btnVideo)
                assertTrue(call.findViewById<View>(R.id.btnVideo).isSelected)
                click(R.id.trtc_iv_beauty)
                assertEquals(View.VISIBLE, call.findViewById<View>(R.id.mTRTCBeautyPanel).visibility)

                val tiles = call.findViewById<TRTCVideoLayoutManager>(R.id.mTRTCVideoLayout)
                val peerTile = tiles.findCloudViewView(callee.first, 0)!!.parent as View
                assertEquals(tiles.width, peerTile.layoutParams.width)
                click(R.id.trtc_iv_mode)
                assertEquals(tiles.width / 2, peerTile.layoutParams.width)
                click(R.id.trtc_iv_setting)
                assertTrue(call.supportFragmentManager.findFragmentByTag("FeatureSettingFragmentDialog")!!.isAdded)
                click(R.id.trtc_iv_music)
                assertTrue(call.supportFragmentManager.findFragmentByTag("BgmSettingFragmentDialog")!!.isAdded)

                peerTile.performClick()
                assertTrue(tiles.isSelected)

                ShadowSettings.setCanDrawOverlays(true)
                click(R.id.btnSmall)
                val service = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
                assertEquals(FloatingService::class.java.name, service.component!!.className)
                val floating = Robolectric.buildService(FloatingService::class.java, service).create().startCommand(0, 1).get()
                val window = Shadow.extract<ShadowWindowManagerImpl>(floating.getSystemService(WindowManager::class.java)).views.last() as TextView
                assertEquals("视频通话中", window.text.toString())
            }
        }
    }

    /**
     * T3: the caller pays the first video_time seconds (180) at once, then each minute after them (answerdmoney): with coins for
     * four minutes the warning offers recharging, the fourth minute is paid at 180 s and the fifth, which can't be paid, ends the
     * call on the summary of the coins spent; the one called earned them.
     */
    @Test
    fun t3_perMinuteBilling() {
        val callee = Backend.registeredUser("13900000518", 2, "TrcBea")
        Backend.storedSession("13900000517", 1, "TrcBen")
        val payer = Backend.server.user("13900000517").apply { coins = 120 }
        mainScreen().use { main ->
            placeCall(main, callee.first, "TrcBea").use { room ->
                val call = room.get()
                // The warning's snackbar may come and go within one idle(): the host moves its clock on a frame for each frame that a
                // view's animation posts, past the snackbar's 2.75 s. So it is kept as it is added to the screen.
                var warning: View? = null
                call.findViewById<ViewGroup>(android.R.id.content).setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
                    override fun onChildViewAdded(parent: View, child: View) {
                        if (child.findViewById<View>(com.google.android.material.R.id.snackbar_text) != null) warning = child
                    }
                    override fun onChildViewRemoved(parent: View, child: View) {}
                })
                answer(callee.first, callee.second, call.userSig)
                waitUntil("the call to connect") { call.isCalling }
                idle(2)
                waitUntil("the first three minutes paid") { payer.coins == 30 }
                waitUntil("the low-balance warning") { warning?.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString() == "你的余额不足，即将结束通话！" }
                startedActivities(call)
                warning!!.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
                assertTrue(HtmlActivity::class.java.name in startedActivities(call))
                idle(182)
                waitUntil("the fourth minute paid") { payer.coins == 0 }
                idle(60)
                waitUntil("the summary") { call.supportFragmentManager.fragments.any { it is TRTCVideoEndFragment } }
                val summary = call.supportFragmentManager.fragments.filterIsInstance<TRTCVideoEndFragment>().single().requireView()
                assertEquals("120金币", summary.findViewById<TextView>(R.id.trtc_end_chatGold).text.toString())
                assertEquals(120, Backend.server.user("13900000518").coins)
                assertEquals(listOf(0, 5), callMessages(callee.first).map { it.action })
            }
        }
    }

    /** B3 (406): the other phone ended the call at the server and its hang-up never came: the next minute's bill is refused, and the prompt closes the room. */
    @Test
    fun b3_callEndedElsewhereClosesTheRoom() {
        val callee = Backend.registeredUser("13900000548", 2, "TrcOla")
        Backend.storedSession("13900000547", 1, "TrcOsk")
        Backend.server.user("13900000547").coins = 300
        mainScreen().use { main ->
            connected(main, callee, "TrcOla").use { room ->
                val call = room.get()
                Backend.api("/v1/index/stopcall", "access-token=${callee.second}&orderid=${call.userSig.orderid}&duration=20&initiative=1")
                idle(182)
                val prompt = { call.supportFragmentManager.fragments.filterIsInstance<ComToastDialog>().firstOrNull()?.view }
                waitUntil("the prompt") { prompt()?.findViewById<TextView>(R.id.content)?.text == "对方已挂断，通话已结束" }
                prompt()!!.findViewById<View>(R.id.btn_sure).performClick()
                shadowOf(Looper.getMainLooper()).idle()
                assertTrue(call.isFinishing)
            }
        }
    }

    /** T3: the peer's intro video plays while it rings; once connected the first-call hint, the timed hint (videohint) and at five minutes the meet hint. */
    @Test
    fun t3_hintsAndIntroVideo() {
        val callee = Backend.registeredUser("13900000520", 2, "TrcCleo")
        (URL("${Backend.server.url()}/${callee.first}/beforeVideo").openConnection() as HttpURLConnection).run {
            requestMethod = "PUT"
            doOutput = true
            outputStream.use { it.write(ByteArray(16)) }
            check(responseCode == 200)
        }
        Backend.storedSession("13900000519", 1, "TrcCarl")
        Backend.server.user("13900000519").coins = 300
        mainScreen().use { main ->
            placeCall(main, callee.first, "TrcCleo").use { room ->
                val call = room.get()
                waitUntil("the intro video") { call.mVodPlayer != null }
                assertTrue(call.localVideoView!!.videoView != null)
                answer(callee.first, callee.second, call.userSig)
                waitUntil("the call to connect") { call.isCalling }
                val hint = call.findViewById<TextView>(R.id.tv_hint)
                assertEquals(View.VISIBLE, hint.visibility)
                val meet = call.findViewById<View>(R.id.meet_hint)
                for (second in 1..360) {
                    if (meet.visibility == View.VISIBLE) break
                    idle(1)
                    if (hint.text.toString() == "和她多聊聊兴趣爱好，送个礼物会让她更开心哦") assertTrue(callTime(call) >= 60)
                }
                assertEquals("聊得投缘？点“约她”把见面约起来吧", hint.text.toString())
                assertEquals(View.VISIBLE, meet.visibility)
                assertTrue(callTime(call) >= 300)
            }
        }
    }

    /** The end-of-call summary shown over the room. */
    private fun summary(call: TRTCVideoRoomActivity): View {
        waitUntil("the summary") { call.supportFragmentManager.fragments.filterIsInstance<TRTCVideoEndFragment>().firstOrNull()?.view != null }
        return call.supportFragmentManager.fragments.filterIsInstance<TRTCVideoEndFragment>().single().requireView()
    }

    /**
     * T5: the payer hangs up a short call after confirming the minimum charge: stopcall and the IM hang-up, the summary of the
     * call; follow the partner from it; asking for her WeChat when she has none sends the request; "meet" opens the chat.
     */
    @Test
    fun t5_hangUpSummaryAndAfter() {
        val callee = Backend.registeredUser("13900000522", 2, "TrcDora")
        Backend.storedSession("13900000521", 1, "TrcDan")
        val payer = Backend.server.user("13900000521").apply { coins = 300 }
        mainScreen().use { main ->
            connected(main, callee, "TrcDora").use { room ->
                val call = room.get()
                idle(2)
                waitUntil("the first three minutes paid") { payer.coins == 210 }
                call.findViewById<View>(R.id.btnHangup).performClick()
                val prompt = { call.supportFragmentManager.fragments.filterIsInstance<ComToastDialog>().lastOrNull()?.view }
                waitUntil("the short-call prompt") { prompt()?.findViewById<TextView>(R.id.content)?.text?.contains("本次视频不足3分钟，将按3分钟计费！") == true }
                prompt()!!.findViewById<View>(R.id.btn_sure).performClick()
                val end = summary(call)
                assertEquals("90金币", end.findViewById<TextView>(R.id.trtc_end_chatGold).text.toString())
                assertEquals("通话消费", end.findViewById<TextView>(R.id.trtc_end_chat_text).text.toString())
                assertEquals(listOf(0, 5), callMessages(callee.first).map { it.action })
                assertEquals(210, payer.coins)

                end.findViewById<View>(R.id.trtc_guanzhu_text).performClick()
                waitUntil("followed") { end.findViewById<TextView>(R.id.trtc_guanzhu_text).text.toString() == "  已关注" }
                end.findViewById<View>(R.id.trtc_liner_get_wechat).performClick()
                waitUntil("the request sent") { latestToastText() == "已发送申请，等待对方同意！" }
                startedActivities(call)
                end.findViewById<View>(R.id.trtc_liner_meet).performClick()
                assertTrue(call.isFinishing)
                waitUntil("the chat") { TimChatActivity::class.java.name in startedActivities(call) }
            }
        }
    }

    /** T5: when the payer leaves, the one called ends the call too (stopcall): her summary shows what she earned and her WeChat as added; she rates him (once). */
    @Test
    fun t5_partnerLeavesEarnerSummary() {
        val (caller, token) = Backend.registeredUser("13900000524", 1, "TrcEli")
        val payer = Backend.server.user("13900000524").apply { coins = 300 }
        val me = Backend.storedSession("13900000523", 2, "TrcEva")
        Backend.api("/v1/member/userinformation", "access-token=${UserUtil.getToken()}&sex=2&nickname=TrcEva&my_wechat=eva_wx")
        mainScreen().use {
            waitUntil("the IM login") { TIMManager.getInstance().loginUser == me }
            incoming(caller, token, me).use { room ->
                val call = room.get()
                call.findViewById<View>(R.id.btnAnswer).performClick()
                waitUntil("the call to connect") { call.isCalling }
                // the caller's phone pays its first three minutes (video_time 180), then leaves
                Backend.api("/v1/index/answerdmoney", "access-token=$token&orderid=${call.userSig.orderid}&min=0")
                TRTCCloud.remoteExit(call.userSig.orderid.toInt(), caller, 0)
                val end = summary(call)
                assertEquals("90金币", end.findViewById<TextView>(R.id.trtc_end_chatGold).text.toString())
                assertEquals("通话收益", end.findViewById<TextView>(R.id.trtc_end_chat_text).text.toString())
                assertEquals(View.GONE, end.findViewById<View>(R.id.trtc_liner_meet).visibility)
                waitUntil("her social account marked") { end.findViewById<TextView>(R.id.trtc_liner_wechat).text.toString() == "添加社交账号(已添加)" }
                assertEquals(210, payer.coins)
                assertEquals(90, Backend.server.user("13900000523").coins)

                val tags = end.findViewById<ViewGroup>(R.id.trtc_good_flowLayout)
                waitUntil("the rating tags") { tags.childCount > 0 }
                tags.getChildAt(0).performClick()
                end.findViewById<View>(R.id.trtc_ok).performClick()
                waitUntil("rated, the room closes") { call.isFinishing }
                val again = Backend.api("/v1/index/evaluationsend", "access-token=${UserUtil.getToken()}&order_id=${call.userSig.orderid}&lua_check=[1]")
                assertTrue(again, "你已评价过了" in again)
            }
        }
    }
    /** The custom messages this phone sent to the other phones of call (their CustomType and gift ids). */
    private fun sent(call: TRTCVideoRoomActivity) = TRTCCloud.sentCustomCmds(call.userSig.orderid.toInt()).map { JSONObject(String(it)) }

    /** The gift panel open over the room, once its gifts are listed. */
    private fun giftPanel(call: TRTCVideoRoomActivity): View {
        waitUntil("the gift panel") { (call.giftDialog?.view?.findViewById<ViewPager2>(R.id.viewPager)?.adapter?.itemCount ?: 0) > 0 }
        return call.giftDialog!!.requireView()
    }

    /**
     * T4: the payer sends a gift from the call (coins; the partner is told and its animation plays); when the partner asks for one,
     * its row's send button opens the panel on that gift; the summary counts the gift coins.
     */
    @Test
    fun t4_giftsInACall() {
        val callee = Backend.registeredUser("13900000526", 2, "TrcFay")
        Backend.storedSession("13900000525", 1, "TrcFinn")
        val payer = Backend.server.user("13900000525").apply { coins = 300 }
        mainScreen().use { main ->
            connected(main, callee, "TrcFay").use { room ->
                val call = room.get()
                idle(2)
                waitUntil("the first three minutes paid") { payer.coins == 210 }
                call.findViewById<View>(R.id.btnGift).performClick()
                giftPanel(call).findViewById<View>(R.id.btnSend).performClick()  // the first gift: 10 coins
                waitUntil("the gift sent") { sent(call).any { it.getString("CustomType") == "gift" && it.getString("giftId") == "1" } }
                waitUntil("its animation") { call.findViewById<View>(R.id.giftShowView).visibility == View.VISIBLE }
                assertEquals(200, payer.coins)
                call.giftDialog!!.dismiss()

                TRTCCloud.remoteCustomCmd(call.userSig.orderid.toInt(), callee.first,
                    JSONObject(mapOf("CustomType" to "girlGift", "giftId" to 1, "giftName" to "爱心", "giftMsg" to "送你一颗爱心，想和你多聊聊")).toString().toByteArray())
                val rows = call.findViewById<RecyclerView>(R.id.gifRecyclear)
                waitUntil("the asked-for gift's row") { rows.childCount == 1 }
                rows.getChildAt(0).findViewById<View>(R.id.textSend).performClick()
                giftPanel(call).findViewById<View>(R.id.btnSend).performClick()
                waitUntil("the asked-for gift sent") { sent(call).any { it.getString("giftId") == "2" } }
                assertEquals(180, payer.coins)

                TRTCCloud.remoteExit(call.userSig.orderid.toInt(), callee.first, 0)
                assertEquals("30金币", summary(call).findViewById<TextView>(R.id.trtc_end_giftGold).text.toString())
            }
        }
    }

    /** T4: the one called asks for a gift (her row, no send button; the payer is told); a gift the payer sends plays with its thanks text. */
    @Test
    fun t4_earnerAsksAndReceives() {
        val (caller, token) = Backend.registeredUser("13900000528", 1, "TrcGus")
        Backend.server.user("13900000528").coins = 300
        val me = Backend.storedSession("13900000527", 2, "TrcGina")
        mainScreen().use {
            waitUntil("the IM login") { TIMManager.getInstance().loginUser == me }
            incoming(caller, token, me).use { room ->
                val call = room.get()
                call.findViewById<View>(R.id.btnAnswer).performClick()
                waitUntil("the call to connect") { call.isCalling }
                call.findViewById<View>(R.id.btnGirlGift).performClick()
                val panel = giftPanel(call)
                assertEquals("索要礼物", panel.findViewById<TextView>(R.id.btnSend).text.toString())
                panel.findViewById<View>(R.id.btnSend).performClick()
                waitUntil("the ask sent") { sent(call).any { it.getString("CustomType") == "girlGift" } }
                val rows = call.findViewById<RecyclerView>(R.id.gifRecyclear)
                waitUntil("her row") { rows.childCount == 1 }
                assertEquals(View.GONE, rows.getChildAt(0).findViewById<View>(R.id.textSend).visibility)

                TRTCCloud.remoteCustomCmd(call.userSig.orderid.toInt(), caller,
                    JSONObject(mapOf("CustomType" to "gift", "giftId" to "1", "gift_name" to "玫瑰", "money" to "10")).toString().toByteArray())
                waitUntil("the gift's animation") { call.findViewById<View>(R.id.giftShowView).visibility == View.VISIBLE }
                assertTrue(call.findViewById<TextView>(R.id.tv_gift_hint).text.toString().startsWith("TA送给你一个"))
            }
        }
    }

    /** T4: the partner card (tap on the partner's head): follow; "meet" opens the order dialog for the partner. */
    @Test
    fun t4_partnerCard() {
        val callee = Backend.registeredUser("13900000530", 2, "TrcHana")
        Backend.storedSession("13900000529", 1, "TrcHal")
        Backend.server.user("13900000529").coins = 300
        mainScreen().use { main ->
            connected(main, callee, "TrcHana").use { room ->
                val call = room.get()
                fun card(): View {
                    call.findViewById<View>(R.id.video_head).performClick()
                    waitUntil("the partner card") { call.supportFragmentManager.fragments.filterIsInstance<TRTCUserFragment>().lastOrNull()?.view != null }
                    return call.supportFragmentManager.fragments.filterIsInstance<TRTCUserFragment>().last().requireView()
                }
                card().run {
                    assertEquals("TrcHana", findViewById<TextView>(R.id.video_nickname).text.toString())
                    assertEquals("关注", findViewById<TextView>(R.id.video_guangzhu).text.toString())
                    findViewById<View>(R.id.video_guangzhu).performClick()
                }
                waitUntil("followed") { latestToastText() == "关注成功" }
                waitUntil("the card closed") { call.supportFragmentManager.fragments.none { it is TRTCUserFragment } }
                card().run {
                    assertEquals("已关注", findViewById<TextView>(R.id.video_guangzhu).text.toString())
                    findViewById<View>(R.id.video_meet).performClick()
                }
                waitUntil("the order dialog") { call.supportFragmentManager.fragments.any { it is CreateOrderThemeDialog } }
            }
        }
    }

    /** S12: in the foreground, a message from customer service pops up an alert over the main screen; "前往回复" opens the chat with it. */
    @Test
    fun s12_customerServiceAlert() {
        com.quarolix.home.grantAll()  // the chat opens once its permissions are granted
        val me = Backend.storedSession("13900000531", 1, "TrcIan")
        mainScreen().use { main ->
            waitUntil("the IM login") { TIMManager.getInstance().loginUser == me }
            TIMManager.getInstance().receiveMessage(TIMConversationType.C2C, "kefu2", com.tencent.imsdk.TIMMessage().apply {
                addElement(com.tencent.imsdk.TIMTextElem().apply { text = "你好，你的认证已通过" })
            })
            val prompt = { main.get().supportFragmentManager.fragments.filterIsInstance<ComToastDialog>().lastOrNull()?.view }
            waitUntil("the alert") { prompt()?.findViewById<TextView>(R.id.content)?.text?.toString() == "你好，你的认证已通过" }
            startedActivities(main.get())
            prompt()!!.findViewById<View>(R.id.btn_sure).performClick()
            waitUntil("the chat") { TimChatActivity::class.java.name in startedActivities(main.get()) }
        }
    }
}
