package com.quarolix.message

import com.quarolix.home.grantAll
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.opensource.svgaplayer.SVGAImageView
import com.quarolix.base.aop.hook.HookViewClickUtil
import com.quarolix.base.bean.message.TimApplyMessage
import com.quarolix.base.bean.message.TimBaseMessage
import com.quarolix.base.bean.message.TimGiftMessage
import com.quarolix.base.ui.dialog.ComToastDialog
import com.quarolix.base.ui.gift.InputGiftFragment
import com.quarolix.base.utils.JumpUtil
import com.quarolix.base.utils.UserUtil
import com.quarolix.message.tim.TimChatActivity
import com.quarolix.test.Backend
import com.quarolix.test.mainScreen
import com.quarolix.test.startedActivities
import com.quarolix.test.waitUntil
import com.quarolix.www.com.R
import com.quarolix.www.com.ui.MainActivity
import com.tencent.imsdk.TIMConversationType
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout
import com.tencent.imsdk.TIMCustomElem
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMValueCallBack
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The chat as JumpUtil opens it from the main screen (the intent the app sent) once the app is logged in to IM, once its input is set up. */
fun openChat(main: ActivityController<MainActivity>, peer: String, action: String? = null): ActivityController<TimChatActivity> {
    val app = RuntimeEnvironment.getApplication()
    waitUntil("the IM login") { TIMManager.getInstance().loginUser == UserUtil.getUid() }  // messages go to the logged-in user's conversations
    grantAll()
    startedActivities(main.get())
    if (action == null) JumpUtil.jumpChatActivity(peer, "peer") else JumpUtil.jumpChatActivityAction(peer, "peer", action)
    val intent = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == TimChatActivity::class.java.name }
    return Robolectric.buildActivity(TimChatActivity::class.java, intent).setup().also { screen ->
        waitUntil("the chat") { screen.get().canMessage != null && screen.get().chatUserDetail != null }
    }
}

/** The custom messages of the conversation with peer, oldest first. */
fun customMessages(peer: String): List<TimApplyMessage> {
    var out = listOf<TimApplyMessage>()
    TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer).getLocalMessage(99, null, object : TIMValueCallBack<List<TIMMessage>> {
        override fun onSuccess(msgs: List<TIMMessage>) { out = msgs.reversed().mapNotNull { TimApplyMessage.convert2CustomMessage(it.getElement(0)) } }
        override fun onError(code: Int, desc: String?) {}
    })
    shadowOf(Looper.getMainLooper()).idle()
    return out
}

/** The content view of the latest ComToastDialog of the top screen, once it says text; its sure button tapped when sure. */
fun prompt(screen: androidx.fragment.app.FragmentActivity, text: String, sure: Boolean = true): View {
    val view = { screen.supportFragmentManager.fragments.filterIsInstance<ComToastDialog>().lastOrNull()?.view }
    waitUntil("\"$text\"") { view()?.findViewById<TextView>(R.id.content)?.text?.contains(text) == true }
    val shown = view()!!
    if (sure) shown.findViewById<View>(R.id.btn_sure).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    return shown
}

/** Lays out the chat's message list and gives its rows' views. */
fun chatRows(screen: TimChatActivity): List<View> {
    val list = screen.findViewById<ChatLayout>(R.id.chat_layout).messageLayout
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 20000)
    return (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
}

fun tapAgainLater() = Thread.sleep(HookViewClickUtil.MIN_CLICK_DELAY_TIME + 10L)

@RunWith(RobolectricTestRunner::class)
class ChatTest {
    /**
     * M6: a man's gift panel lists the server's gifts; sending one asks for coins (333: the recharge prompt); with coins (set by the
     * test) the gift message goes out and its animation plays, his pay password notwithstanding (the chat sends the fixed sign).
     */
    @Test
    fun m6_sendGift() {
        val (amy, _) = Backend.registeredUser("13900000201", 2, "Amy6")
        Backend.storedSession("13900000200", 1, "Bob6")
        Backend.api("/v1/member/smsgo", "tel=13900000200")
        Backend.api("/v1/center/backpass", "access-token=${UserUtil.getToken()}&tel_code=${Backend.server.lastCode("13900000200")}&back_new_pass=135790")
        mainScreen().use { main ->
            openChat(main, amy).use { screen ->
                val chat = screen.get()
                chat.findViewById<View>(R.id.btnGIft).performClick()
                val panel = { chat.giftFragment?.view }
                waitUntil("the gift panel") { panel()?.findViewById<TextView>(R.id.balance)?.text == "余额：0" }
                panel()!!.findViewById<View>(R.id.btnSend).performClick()  // the first gift: 10 coins
                prompt(chat, "请先充值")

                Backend.server.user("13900000200").coins = 100
                tapAgainLater()
                panel()!!.findViewById<View>(R.id.btnSend).performClick()
                waitUntil("the gift sent") { customMessages(amy).any { it.msgType == TimBaseMessage.Custom_msg_gift } }
                assertEquals("余额：90", panel()!!.findViewById<TextView>(R.id.balance).text)
                assertEquals(90, Backend.server.user("13900000200").coins)
                waitUntil("the animation") { chat.findViewById<SVGAImageView>(R.id.giftShowView).visibility == View.VISIBLE }
            }
        }
    }

    /** M6: a woman asks for a gift from her panel (the apply card of type 7); a gift she receives plays its animation; her open panel survives a turn. */
    @Test
    fun m6_askForAGiftAndReceiveOne() {
        val (ben, _) = Backend.registeredUser("13900000203", 1, "Ben6")
        Backend.storedSession("13900000202", 2, "Ada6")
        mainScreen().use { main ->
            openChat(main, ben).use { screen ->
                val chat = screen.get()
                chat.findViewById<View>(R.id.btnwoGif).performClick()
                val panel = { chat.giftFragment?.view }
                waitUntil("the gift panel") { panel()?.findViewById<TextView>(R.id.btnSend)?.text == "索要礼物" && chat.mViewModel.giftList.value != null }
                panel()!!.findViewById<View>(R.id.btnSend).performClick()
                waitUntil("the request") { customMessages(ben).any { it.applyType == TimApplyMessage.ApplyType_Gif && it.gifMsg == "送你一朵玫瑰，愿你每天好心情" } }

                val gift = TimGiftMessage().apply { giftId = "2"; giftName = "爱心"; money = "20" }
                TIMManager.getInstance().receiveMessage(TIMConversationType.C2C, ben, gift.sendMessage.timMessage)
                waitUntil("the animation") { chat.findViewById<SVGAImageView>(R.id.giftShowView).visibility == View.VISIBLE }
                assertTrue(chatRows(chat).any { row -> (row.findViewById<TextView>(R.id.message)?.text ?: "").contains("送你一个价值20") })

                screen.recreate()  // a turn with her panel open: the system rebuilds the panel, with her sex
                val restored = screen.get().supportFragmentManager.fragments.filterIsInstance<InputGiftFragment>().single()
                assertEquals("索要礼物", restored.view!!.findViewById<TextView>(R.id.btnSend).text)
            }
        }
    }
}
