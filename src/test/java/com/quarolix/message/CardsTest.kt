/*
 * Tests the custom cards the chat draws for incoming messages and what each tap does. Messages are
 * injected with receive as if sent from the peer's phone, and the test finds rows by their texts
 * through chatRows, card and allTexts. What the app sends back is read through customMessages.
 * startedActivities is drained before a tap so only that tap's screens are asserted, and prompt
 * and cardButton locate dialogs and card buttons.
 */
package com.quarolix.message

import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.quarolix.base.bean.message.TimApplyMessage
import com.quarolix.base.bean.message.TimCallMessage
import com.quarolix.base.bean.message.TimLocationMessage
import com.quarolix.base.bean.message.TimOrderMessage
import com.quarolix.base.utils.UserUtil
import com.quarolix.home.ui.activity.UserDetailActivity
import com.quarolix.message.ui.activity.MapPickerActivity
import com.quarolix.message.ui.activity.VisitorsActivity
import com.quarolix.message.ui.dialog.LookPhotoApplyDialog
import com.quarolix.order.detail.OrderDetailActivity
import com.quarolix.test.Backend
import com.quarolix.test.mainScreen
import com.quarolix.test.startedActivities
import com.quarolix.test.waitUntil
import com.quarolix.www.com.R
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMCustomElem
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A message from peer as its phone (or the server) sends it. */
fun receive(peer: String, msg: TIMMessage) = TIMManager.getInstance().receiveMessage(TIMConversationType.C2C, peer, msg)

@RunWith(RobolectricTestRunner::class)
class CardsTest {
    /** M8: his album request card in her chat: "查看" shows his selfie (a tap opens it full screen, from the OSS store); approving opens her album to him (card of type 2); she declines his next one (type 3). */
    @Test
    fun m8_albumRequest() {
        // Kai is the man sending the request; the stored session makes the app run as her.
        val (kai, kaiToken) = Backend.registeredUser("13900000221", 1, "Kai8")
        val me = Backend.storedSession("13900000220", 2, "Ivy8")
        // Locks her album with her own token, so his request is what gives him access.
        Backend.api("/v1/site/privacyset", "access-token=${UserUtil.getToken()}&key_name=photo_lock&val=1")
        // Files his request on the server with a selfie key under his id. The dialog shows it from
        // the server URL plus that key.
        Backend.api("/v1/center/photoapplyimg", "access-token=$kaiToken&obj_uid=$me&self_img=$kai/selfie.png")
        mainScreen().use { main ->
            openChat(main, kai).use { screen ->
                val chat = screen.get()
                // A card with applyType 1 is an album request; its "查看" button opens the request
                // dialog.
                receive(kai, TimApplyMessage().apply { applyType = 1 }.sendMessage.timMessage)
                cardButton(chat, "查看").performClick()
                // Returns the newest request dialog's view, or null until the dialog is shown.
                val dialog = { chat.supportFragmentManager.fragments.filterIsInstance<LookPhotoApplyDialog>().lastOrNull()?.view }
                waitUntil("his selfie") { dialog()?.findViewById<TextView>(R.id.tv_hint)?.text == "单击放大查看闪照照片" }
                startedActivities(chat)
                dialog()!!.findViewById<View>(R.id.iv_photo).performClick()
                // peek leaves the intent queued, so startedActivities on the next line still finds
                // the viewer.
                assertEquals(listOf("${Backend.server.url()}/$kai/selfie.png"), shadowOf(chat.application).peekNextStartedActivity().getStringArrayListExtra("imageUrls"))
                assertTrue("com.quarolix.home.ui.activity.LookPhotoActivity" in startedActivities(chat))
                // The sure button approves; the app then sends him an agree card and opens her
                // album on the server.
                dialog()!!.findViewById<View>(R.id.btnSure).performClick()
                waitUntil("approved") { customMessages(kai).any { it.applyType == TimApplyMessage.ApplyType_Info_Agree } }
                // Polls his view of her info until the server shows her album open to him.
                waitUntil("her album open to him") { "\"is_applys\":0" in Backend.api("/v1/member/othersinfo", "access-token=$kaiToken&uid=$me") }

                receive(kai, TimApplyMessage().apply { applyType = 1 }.sendMessage.timMessage)
                // The result is unused; the row is looked up again below to reach the cancel
                // button beside the newest "查看".
                cardButton(chat, "查看")
                // Only request cards have a visible cancel button here; its tap declines.
                chatRows(chat).last { it.findViewById<TextView>(R.id.btnSure)?.text == "查看" }.findViewById<View>(R.id.btnCancel).apply { assertTrue(isShown) }.performClick()
                waitUntil("declined") { customMessages(kai).any { it.applyType == TimApplyMessage.ApplyType_Info_Refused } }
            }
        }
    }

    /** M10: the cards the chat draws as they arrive (call log, order card with its place, system notice, location, user card, tip), each tap doing its action; the gift request and unlock cards have no 拒绝. */
    @Test
    fun m10_cardsDrawnAndTapped() {
        val (zoe, _) = Backend.registeredUser("13900000223", 2, "Zoe10")
        Backend.storedSession("13900000222", 1, "Tom10")
        mainScreen().use { main ->
            openChat(main, zoe).use { screen ->
                val chat = screen.get()
                // Finds the newest row whose texts contain text, or null.
                fun row(text: String) = chatRows(chat).lastOrNull { row -> row.allTexts().any { text in it } }
                // Waits for the view, drains earlier intents, taps, and asserts that the named
                // screen was started.
                fun tapped(view: () -> View?, screenName: String) {
                    waitUntil(screenName) { view() != null }
                    startedActivities(chat)
                    view()!!.performClick()
                    assertTrue(screenName, screenName in startedActivities(chat))
                }
                // A duration of "65" seconds is drawn as 01:05: one minute and five seconds.
                receive(zoe, TimCallMessage().apply { msgType = 1; action = 5; duration = "65" }.sendMessage.timMessage)
                waitUntil("the call log") { row("通话时长 01:05") != null }

                receive(zoe, TimOrderMessage().apply { orderID = "77"; themes = "KTV欢唱"; poiId = "B0007"; time = "今天 20:00"; price = "300" }.sendMessage.timMessage)
                // The message carries only poiId, so the place name checked here must come from
                // looking that id up.
                waitUntil("the order card with its place") { row("麦颂KTV(西单店)")?.let { it.allTexts().any { t -> "主题：KTV欢唱" in t } } == true }
                tapped({ row("主题：KTV欢唱")?.findViewById(R.id.cardView) }, OrderDetailActivity::class.java.name)

                receive(zoe, TIMMessage().apply { addElement(TIMCustomElem().apply {
                    // msgType 4 is a system notice; its url field is itself an escaped JSON string
                    // naming the visitor page.
                    data = """{"msgType":4,"text":"有人来看过你了，","detailTxt":"去看看","url":"{\"type\":\"visitor\"}"}""".toByteArray() }) })
                waitUntil("the notice") { row("有人来看过你了") != null }
                val notice = row("有人来看过你了")!!.findViewById<TextView>(R.id.tv_content)
                startedActivities(chat)
                (notice.text as Spanned).getSpans(0, notice.text.length, ClickableSpan::class.java).single().onClick(notice)
                assertTrue(VisitorsActivity::class.java.name in startedActivities(chat))

                // desc joins the place name and the address with two commas, and the card draws
                // the address.
                receive(zoe, TimLocationMessage().apply { latitude = "39.9089"; longitude = "116.3742"; desc = "麦颂KTV(西单店),,西单北大街120号" }.sendMessage.timMessage)
                tapped({ row("西单北大街120号")?.card() }, MapPickerActivity::class.java.name)

                // msgType 6 draws a user card for the sender, opening her profile on a tap.
                receive(zoe, TimApplyMessage().apply { msgType = 6 }.sendMessage.timMessage)
                tapped({ row("Zoe10")?.card() }, UserDetailActivity::class.java.name)
                assertTrue(row("Zoe10")!!.allTexts().any { it == "    无签名..." })  // her profile has no signature

                receive(zoe, TimApplyMessage().apply { msgType = 7; gifIndex = 6 }.sendMessage.timMessage)  // the hint of index 6: her accounts
                waitUntil("the tip") { row("申请查看社交账号") != null }
                // The tip's link sends her a social-accounts request card.
                row("申请查看社交账号")!!.findViewById<View>(R.id.tips_text2).performClick()
                waitUntil("the request") { customMessages(zoe).any { it.applyType == TimApplyMessage.ApplyType_Social } }

                receive(zoe, TimApplyMessage().apply { msgType = 0; applyType = 7; gifMsg = "送我一朵玫瑰吧" }.sendMessage.timMessage)
                receive(zoe, TimApplyMessage().apply { applyType = 8 }.sendMessage.timMessage)
                // A card's parent holds its buttons; neither the gift nor the unlock card shows a
                // cancel button.
                for (card in listOf("送给她", "查看资料")) assertFalse(card, (cardButton(chat, card).parent as View).findViewById<View>(R.id.btnCancel).isShown)
            }
        }
    }

    /** M10: her rejecting his call shows the call-rejected prompt a second later; what arrives in the open chat is read at once. */
    @Test
    fun m10_callRejectedAndReadMarks() {
        val (una, _) = Backend.registeredUser("13900000225", 2, "Una10")
        Backend.storedSession("13900000224", 1, "Vic10")
        mainScreen().use { main ->
            openChat(main, una).use { screen ->
                val chat = screen.get()
                // Call action 2 is her rejection, and the prompt follows after a second.
                receive(una, TimCallMessage().apply { msgType = 1; action = 2 }.sendMessage.timMessage)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
                prompt(chat, "还没有准备好")
                // The conversation is open, so the message is read on arrival and nothing counts
                // as unread.
                assertEquals(0L, TIMManager.getInstance().getConversation(TIMConversationType.C2C, una).unreadMessageNum)
            }
        }
    }
}

/** The card the draw listener put in a chat row's bubble. */
fun View.card(): View = findViewById<android.view.ViewGroup>(com.tencent.qcloud.tim.uikit.R.id.msg_content_fl).getChildAt(0)

/** The texts of view and the views inside it. */
fun View.allTexts(): List<String> = when (this) {
    is TextView -> listOf(text.toString())
    is android.view.ViewGroup -> (0 until childCount).flatMap { getChildAt(it).allTexts() }
    else -> emptyList()
}
