/*
 * Covers the flows for seeing another user's social accounts: from a profile, and from request and
 * answer cards in a chat. A woman with an account is made through the profile API, a man's session
 * is stored, and coins are set directly on the test server to get past the recharge prompt. Cards
 * from the other side are injected with receiveMessage, built from TimApplyMessage with a numeric
 * applyType. Cards going out are checked among the conversation's local messages through
 * customMessages. Each paid step passes through prompt, which waits for a ComToastDialog with the
 * given text and taps its sure button.
 */
package com.quarolix.message

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.quarolix.base.bean.message.TimApplyMessage
import com.quarolix.base.utils.JumpUtil
import com.quarolix.home.ui.activity.UserDetailActivity
import com.quarolix.message.ui.dialog.LookWeChatQQDialog
import com.quarolix.message.ui.dialog.MessageSocialDialog
import com.quarolix.message.ui.dialog.SendMyWeChatQQDialog
import com.quarolix.test.Backend
import com.quarolix.test.latestToastText
import com.quarolix.test.mainScreen
import com.quarolix.test.startedActivities
import com.quarolix.test.waitUntil
import com.quarolix.www.com.R
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A woman whose WeChat account is filled in (hidden: others pay to see it, 20 coins): her uid. */
fun womanWithWeChat(tel: String, nickname: String, weChat: String): String {
    // Registered with sex 2, the same value passed to the profile call; the token lets the profile
    // update run as her.
    val (uid, token) = Backend.registeredUser(tel, 2, nickname)
    Backend.api("/v1/member/userinformation", "access-token=$token&sex=2&nickname=$nickname&my_wechat=$weChat")
    return uid
}

/**
 * Gives the text of the primary clip's first item, or null when nothing has been copied.
 */
fun clipboard() = (RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip?.getItemAt(0)?.text?.toString()

/** The row of the chat whose card button says text. */
fun cardButton(chat: com.quarolix.message.tim.TimChatActivity, text: String): TextView {
    // Assigned inside the poll, so the last successful check sets the value. The newest shown
    // button with that label wins, which targets the latest card when several exist.
    var button: TextView? = null
    waitUntil("the card \"$text\"") { button = chatRows(chat).mapNotNull { it.findViewById<TextView>(R.id.btnSure) }.lastOrNull { it.isShown && it.text == text }; button != null }
    return button!!
}

@RunWith(RobolectricTestRunner::class)
class SocialTest {
    /** H7: from a profile, no account filled in: the request card goes out; hidden accounts: the price (119), the recharge prompt (333); with coins (set by the test) the account shows, a tap copies it, the unlock card goes out. */
    @Test
    fun h7_unlockWeChatFromAProfile() {
        // This woman has no account filled in, so her profile offers the request instead of the
        // unlock.
        val (nia, _) = Backend.registeredUser("13900000211", 2, "Nia7")
        val wen = womanWithWeChat("13900000212", "Wen7", "wen_wx7")
        Backend.storedSession("13900000210", 1, "Hal7")
        mainScreen().use { main ->
            fun profile(uid: String) = Robolectric.buildActivity(UserDetailActivity::class.java,
                startedActivities(main.get()).let { JumpUtil.jumpUserDetailActivity(main.get(), null, uid, 0)
                    // Opens a profile as the app does: startedActivities runs first, then the
                    // started-activity queue is read until an intent for UserDetailActivity
                    // appears, and that intent builds the screen.
                    generateSequence { shadowOf(main.get().application).nextStartedActivity }.first { it.component?.className == UserDetailActivity::class.java.name } }).setup()
            profile(nia).use { screen ->
                val button = screen.get().findViewById<TextView>(R.id.btnLookWx)
                // The button's label depends on whether the account is filled in: the request
                // label for the first woman, the unlock label for the second.
                waitUntil("the profile") { screen.get().userDetail != null && button.text == "申请查看" }
                button.performClick()
                // The request goes out as a card of ApplyType_Social in the conversation with her.
                waitUntil("the request card") { customMessages(nia).any { it.applyType == TimApplyMessage.ApplyType_Social } }
            }
            profile(wen).use { screen ->
                val profile = screen.get()
                val button = profile.findViewById<TextView>(R.id.btnLookWx)
                waitUntil("the profile") { profile.userDetail != null && button.text == "解锁查看" }
                button.performClick()
                // The first prompt confirms buying the account; with no coins, the recharge prompt
                // follows.
                prompt(profile, "解锁社交账号")
                prompt(profile, "请先充值")

                // Sets 100 coins; after the 20-coin unlock, 100 − 20 = 80 remain, as checked at
                // the end.
                Backend.server.user("13900000210").coins = 100
                // Sleeps past HookViewClickUtil.MIN_CLICK_DELAY_TIME so the second tap does not
                // fall within that minimum delay of the first.
                tapAgainLater()
                button.performClick()
                prompt(profile, "解锁社交账号")
                prompt(profile, "社交账号")  // bought: the other side is told
                val weChat = profile.findViewById<TextView>(R.id.tv_wx)
                assertEquals("wen_wx7", weChat.text)
                // Tapping the shown account copies it to the clipboard.
                weChat.performClick()
                assertEquals("wen_wx7", clipboard())
                // The unlock card goes to her conversation after the purchase.
                assertTrue(customMessages(wen).any { it.applyType == TimApplyMessage.ApplyType_Unlock_Social })
                assertEquals(80, Backend.server.user("13900000210").coins)
            }
        }
    }

    /** M7: a man asks for her accounts (card of type 4); her card of type 5 unlocks them behind the price (119, then 333 until the test sets coins): shown, copied on tap, the card of type 8 goes out. */
    @Test
    fun m7_askForAndUnlockHerAccounts() {
        val eve = womanWithWeChat("13900000214", "Eve7", "eve_wx7")
        Backend.storedSession("13900000213", 1, "Dan7")
        mainScreen().use { main ->
            openChat(main, eve).use { screen ->
                val chat = screen.get()
                // The social button sends the request card at once, with no prompt.
                chat.findViewById<View>(R.id.btnSocial).performClick()
                waitUntil("the request") { customMessages(eve).any { it.applyType == TimApplyMessage.ApplyType_Social } }

                // A card of type 5 from her, as if she had answered the request; its button starts
                // the paid unlock.
                TIMManager.getInstance().receiveMessage(TIMConversationType.C2C, eve, TimApplyMessage().apply { applyType = 5 }.sendMessage.timMessage)
                cardButton(chat, "解锁查看").performClick()
                prompt(chat, "解锁社交账号")
                prompt(chat, "请先充值")
                // 50 coins cover the 20-coin price, and the same dialog is then tried again.
                Backend.server.user("13900000213").coins = 50
                // The last LookWeChatQQDialog is the one the card opened; it stays open after the
                // recharge prompt.
                val dialog = { chat.supportFragmentManager.fragments.filterIsInstance<LookWeChatQQDialog>().last().requireView() }
                dialog().findViewById<View>(R.id.tv_wx).performClick()  // tried again
                prompt(chat, "解锁社交账号")
                waitUntil("her account") { dialog().findViewById<TextView>(R.id.tv_wx).text == "eve_wx7" }
                // She filled in only a WeChat account, so the QQ field keeps its empty-state text.
                assertEquals("未填写QQ", dialog().findViewById<TextView>(R.id.tv_qq).text)
                dialog().findViewById<View>(R.id.tv_wx).performClick()
                assertEquals("eve_wx7", clipboard())
                waitUntil("the unlock card") { customMessages(eve).any { it.applyType == TimApplyMessage.ApplyType_Unlock_Social } }
            }
        }
    }

    /** M7: a woman answers a request card: saving the prices with none tapped keeps hers; she sets the price others pay for her accounts, sends them (card of type 5); she declines the next one (type 6). */
    @Test
    fun m7_sendHerAccountsAndDecline() {
        val (leo, _) = Backend.registeredUser("13900000216", 1, "Leo7")
        Backend.storedSession("13900000215", 2, "Fay7")
        mainScreen().use { main ->
            openChat(main, leo).use { screen ->
                val chat = screen.get()
                // A request card of type 4 from him, answered below with the agree button.
                TIMManager.getInstance().receiveMessage(TIMConversationType.C2C, leo, TimApplyMessage().apply { applyType = 4 }.sendMessage.timMessage)
                cardButton(chat, "同意").performClick()
                val send = { chat.supportFragmentManager.fragments.filterIsInstance<SendMyWeChatQQDialog>().last() }
                // Her current price of 20 coins loads into the send dialog.
                waitUntil("her price") { send().view?.findViewById<TextView>(R.id.socialMoney)?.text == "20金币" }
                send().requireView().findViewById<View>(R.id.socialLinear).performClick()
                // The price picker is a child of the send dialog, so it is looked up in that
                // dialog's childFragmentManager.
                val prices = { send().childFragmentManager.fragments.filterIsInstance<MessageSocialDialog>().last().requireView() }
                waitUntil("the prices") { prices().findViewById<TextView>(R.id.goldthree).text == "50金币" }
                prices().findViewById<View>(R.id.socialSaveBtn).performClick()  // no amount tapped: her price stays
                waitUntil("saved") { latestToastText() == "修改成功" }
                assertEquals("20金币", send().requireView().findViewById<TextView>(R.id.socialMoney).text)
                send().requireView().findViewById<View>(R.id.socialLinear).performClick()
                waitUntil("the prices") { prices().findViewById<TextView>(R.id.goldthree).text == "50金币" }
                // Picking the third amount and saving changes the price to 50.
                prices().findViewById<View>(R.id.goldthree).performClick()
                prices().findViewById<View>(R.id.socialSaveBtn).performClick()
                waitUntil("saved") { send().requireView().findViewById<TextView>(R.id.socialMoney).text == "50金币" }
                assertEquals("修改成功", latestToastText())
                // Fills in the account to send; the send button then puts out the agree card.
                send().requireView().findViewById<TextView>(R.id.edit1).text = "fay_wx7"
                send().requireView().findViewById<View>(R.id.btnSend).performClick()
                waitUntil("her accounts sent") { customMessages(leo).any { it.applyType == TimApplyMessage.ApplyType_Social_Agree } }
                // Reads her own profile back from the server to confirm the price and account were
                // stored.
                val mine = Backend.api("/v1/opencallback/openuserdateil", "access-token=${com.quarolix.base.utils.UserUtil.getToken()}&uid=00")
                // The raw JSON is checked for substrings, and the reply itself is the failure
                // message.
                assertTrue(mine, "\"social_money\":50" in mine && "\"my_wechat\":\"fay_wx7\"" in mine)

                // A second request card, which is declined this time.
                TIMManager.getInstance().receiveMessage(TIMConversationType.C2C, leo, TimApplyMessage().apply { applyType = 4 }.sendMessage.timMessage)
                // Waits for the new card; the returned button is not needed.
                cardButton(chat, "同意")
                // The decline button of the newest card that holds an agree button must be visible
                // before it is tapped.
                chatRows(chat).last { it.findViewById<TextView>(R.id.btnSure)?.text == "同意" }.findViewById<View>(R.id.btnCancel).apply { assertTrue(isShown) }.performClick()
                // Declining puts out a card of ApplyType_Social_Refused.
                waitUntil("declined") { customMessages(leo).any { it.applyType == TimApplyMessage.ApplyType_Social_Refused } }
            }
        }
    }
}
