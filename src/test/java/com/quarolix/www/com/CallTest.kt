/*
 * Tests video calls under Robolectric. An outgoing call is triggered by posting the call JSON on
 * the LiveDataBus "jumpHome" channel, passed through the ComToastDialog prompts on the main
 * activity, and judged by which activity starts next. An incoming call is injected as a TIM C2C
 * message. Coins are set directly on the Backend server user between attempts, so the same flow
 * can be replayed at each balance.
 */
package com.quarolix.www.com

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.quarolix.base.bean.message.TimCallMessage
import com.quarolix.base.bus.LiveDataBus
import com.quarolix.base.ui.activity.HtmlActivity
import com.quarolix.base.ui.dialog.ComToastDialog
import com.quarolix.base.utils.md5.MD5
import com.quarolix.test.Backend
import com.quarolix.test.mainScreen
import com.quarolix.test.startedActivities
import com.quarolix.test.waitUntil
import com.quarolix.trtc.TRTCVideoRoomActivity
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CallTest {
    /** S12, T1: a call from the jumpHome event: confirm, accept the price (119), then the recharge gate (333), also with coins short of the
     * first billing (video_time 180 s: 90); with those coins (set by the test) the room opens. */
    @Test
    fun s12_outgoingCallStopsAtTheCoinGateThenOpensTheRoom() {
        // callee is the id sent as param1 in the call payload.
        val (callee, _) = Backend.registeredUser("13800000122", 2, "Zoe")
        Backend.storedSession("13800000121", 1, "Max")
        // The call path needs camera and microphone permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        mainScreen().use { main ->
            val activity = main.get()
            // Kept as a lambda so that each prompt is looked up afresh, since every step shows a
            // new dialog.
            val prompt = { activity.supportFragmentManager.fragments.filterIsInstance<ComToastDialog>().lastOrNull()?.view }
            fun confirm(text: String) {
                // The == true check treats a missing dialog or content view as not yet shown.
                waitUntil("\"$text\"") { prompt()?.findViewById<TextView>(R.id.content)?.text?.contains(text) == true }
                prompt()!!.findViewById<View>(R.id.btn_sure).performClick()
                shadowOf(Looper.getMainLooper()).idle()
            }
            fun call() {
                // Payload: type "call", the callee's name as param and the callee's id as param1.
                LiveDataBus.get("jumpHome", String::class.java).post(JSONObject(mapOf("type" to "call", "param" to "Zoe", "param1" to callee)).toString())
                confirm("拨打视频电话")
                confirm("每分钟消费30")
            }
            startedActivities(activity)
            call()
            // With the starting balance the third prompt asks to recharge, and confirming it opens
            // the web page.
            confirm("请先充值")
            assertTrue(HtmlActivity::class.java.name in startedActivities(activity))

            // The first billing covers 180 s at 30 per minute, so 3 × 30 = 90 coins; 89 is one
            // short and must still stop at the recharge prompt.
            Backend.server.user("13800000121").coins = 89
            call()
            confirm("请先充值")
            // Exactly 90 passes the gate, so the call room opens.
            Backend.server.user("13800000121").coins = 90
            call()
            waitUntil("the call room") { TRTCVideoRoomActivity::class.java.name in startedActivities(activity) }
        }
    }

    /** S12: the caller's invite arriving over IM opens the room for the one called, free of charge. */
    @Test
    fun s12_incomingCallOpensTheRoom() {
        val (caller, token) = Backend.registeredUser("13800000124", 1, "Leo")
        // The caller's balance covers the first billing as in the outgoing test.
        Backend.server.user("13800000124").coins = 90
        val me = Backend.storedSession("13800000123", 2, "Mia")
        // The caller places the call through the API, with a pay_sign that is the MD5 of
        // "noPassword" followed by the caller's id.
        val placed = Backend.api("/v1/index/createusersig", "access-token=$token&obj_uid=$me&pay_sign=${MD5.getStringMD5("noPassword$caller")}")
        // Takes the digits of orderid from the response; the !! fails the test if none are
        // present.
        val room = Regex("\"orderid\":\"(\\d+)\"").find(placed)!!.groupValues[1]
        mainScreen().use { main ->
            val activity = main.get()
            // The invite can only be received once IM has logged in as this user.
            waitUntil("the IM login") { TIMManager.getInstance().loginUser == me }
            startedActivities(activity)
            // The room id is the order id as a number, and the order id is kept as a string.
            val invite = TimCallMessage().apply { msgType = 1; action = 0; roomId = room.toInt(); orderId = room }
            // Delivered as a C2C message from the caller, as it would arrive over IM.
            TIMManager.getInstance().receiveMessage(TIMConversationType.C2C, caller, invite.sendMessage.timMessage)
            waitUntil("the call room") {  // the invite is answered a second after it arrives
                // Each poll advances the main looper by 100 ms, so about ten polls let the
                // one-second delay run out.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                TRTCVideoRoomActivity::class.java.name in startedActivities(activity)
            }
        }
    }
}
