/*
 * Tests the wallet flows reached from the Me tab's account web page. These cover the bill list,
 * payment safety (real name, fingerprint and pay password), withdrawal and unbinding a card. Each
 * test seeds the server through Backend, opens the screen through fromWebPage with a JSON tag that
 * picks the target activity, and moves through its navigation fragments with shown(). It confirms
 * ComToastDialog prompts and polls the looper until lists and text update. Most tests end by
 * checking the server's state directly. The withdrawal test depends on the day of the week,
 * because the app refuses withdrawals at weekends.
 */
package com.quarolix.user

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.preference.SwitchPreferenceCompat
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.quarolix.base.roomdata.XDatabase
import com.quarolix.base.utils.md5.MD5
import com.quarolix.user.ui.activity.MyWalletActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.time.Duration
import com.quarolix.base.ui.dialog.ChoiceDialog
import com.quarolix.base.ui.dialog.PayPwdDialog
import com.quarolix.base.utils.UserUtil
import com.quarolix.base.utils.XUtils
import com.quarolix.test.Backend
import com.quarolix.test.latestToastText
import com.quarolix.test.waitUntil
import com.quarolix.user.ui.activity.PaySafetyActivity
import com.quarolix.user.ui.activity.WithdrawalActivity
import com.quarolix.user.ui.fragment.WithdrawalFragment1
import com.quarolix.user.ui.fragment.WithdrawalFragment2
import com.quarolix.user.ui.fragment.WithdrawalFragment3
import com.quarolix.user.ui.fragment.NameProveFragment
import com.quarolix.user.ui.fragment.NameProveFragment2
import com.quarolix.user.ui.fragment.SetPayPwdFragment
import com.quarolix.www.com.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PayTest {
    /** U4: the wallet's bills from the wallet page: what the server recorded (VIP bought 12 times), ten a page, by filter. */
    @Test
    fun u4_walletBills() {
        val tel = "13900000404"
        val uid = Backend.storedSession(tel, 1, "Wally")
        Backend.server.user(tel).coins = 1200
        // Twelve purchases at 100 coins each use up all 1200 coins and leave twelve spending
        // bills.
        repeat(12) { Backend.api("/v1/site/buyvipmember", "access-token=${UserUtil.getToken()}&vip_id=1&pay_sign=${MD5.getStringMD5("noPassword$uid")}") }
        onMeTab { main, me ->
            fromWebPage(main, me, R.id.myAccount, """{"tag":"accountCheckDetail"}""", MyWalletActivity::class.java).use { screen ->
                val activity = screen.get()
                val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
                val rows = { (list.adapter as BaseQuickAdapter<*, *>).data.size }
                val refresh = activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                // A page holds 10 bills. Each poll advances the looper by 100 ms so the request
                // and the adapter update can finish.
                waitUntil("the first page") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); rows() == 10 }
                // Loading more fetches the remaining 2 bills, giving 10 + 2 = 12.
                refresh.autoLoadMore()
                waitUntil("the second page") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); rows() == 12 }
                val item = list.findViewHolderForAdapterPosition(0)!!.itemView
                assertEquals("购买会员", item.text(R.id.text))
                assertTrue(item.text(R.id.price).startsWith("- 100 "))  // then the coin image

                // Opens the filter popup and taps the item at this position once its row exists.
                fun filter(position: Int) {
                    activity.findViewById<View>(R.id.btnFilter).performClick()
                    // The popup is held by the activity's walletFilterPop field; `!!` fails the
                    // test if the button did not create it.
                    val pad = activity.walletFilterPop!!.contentView.findViewById<RecyclerView>(R.id.recyclerView)
                    waitUntil("the filter") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); pad.findViewHolderForAdapterPosition(position) != null }
                    pad.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
                }
                filter(1)  // 收入
                // There are no income bills, because every bill here is a purchase.
                waitUntil("no income") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); rows() == 0 }
                filter(2)  // 支出
                // The spending filter reloads from page one, so only the first 10 of the 12 bills
                // show.
                waitUntil("the spending") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); rows() == 10 }
            }
        }
    }

    /**
     * U10: payment safety from the wallet page: real name (form, then its result), the fingerprint switch (no hardware:
     * stays off), the pay password set by SMS, then changed through the password pad; the new one gives payment signs.
     */
    @Test
    fun u10_paySafety() {
        val tel = "13900000401"
        Backend.storedSession(tel, 1, "Pia")
        onMeTab { main, me ->
            fromWebPage(main, me, R.id.myAccount, """{"tag":"walletSet"}""", PaySafetyActivity::class.java).use { screen ->
                val activity = screen.get()
                // Declared var because the safety fragment is looked up again after each
                // sub-screen, rather than reusing an instance the navigation may have replaced.
                var safety = shown(activity, PaySafetyActivity.PaySafetyFragment::class.java)
                safety.tap("payFinger")
                // With no fingerprint hardware, the switch stays off after the tap.
                assertFalse(safety.findPreference<SwitchPreferenceCompat>("payFinger")!!.isChecked)

                safety.tap("payRealName")
                shown(activity, NameProveFragment::class.java).requireView().run {
                    findViewById<EditText>(R.id.edit1).setText("张三")
                    findViewById<EditText>(R.id.edit2).setText("11010519491231002x")
                    findViewById<View>(R.id.btnSubmit).performClick()
                }
                // The success prompt must be confirmed before the safety screen comes back.
                confirm(activity, "实名认证提交成功")
                safety = shown(activity, PaySafetyActivity.PaySafetyFragment::class.java)
                // The summary changes only once the server reports the user as verified.
                waitUntil("the real name shown") { safety.findPreference<androidx.preference.Preference>("payRealName")!!.summary == "已认证" }
                safety.tap("payRealName")
                // The 18-character number keeps its first and last 4 characters, masks the 10
                // between, and shows the typed lowercase x in upper case.
                assertEquals("1101**********002X", shown(activity, NameProveFragment2::class.java).requireView().text(R.id.tvIDCard))
                activity.onBackPressed()

                shown(activity, PaySafetyActivity.PaySafetyFragment::class.java).tap("payForChangePwd")
                shown(activity, SetPayPwdFragment::class.java).requireView().run {
                    findViewById<EditText>(R.id.editPhone).setText(tel)
                    // The code before sending is remembered, so the wait below notices when a new
                    // code arrives.
                    val login = Backend.server.lastCode(tel)
                    findViewById<View>(R.id.btnSendCode).performClick()
                    waitUntil("the SMS code") { Backend.server.lastCode(tel) != login }
                    findViewById<EditText>(R.id.editPwd).setText("135790")
                    findViewById<EditText>(R.id.editPwd2).setText("135790")
                    findViewById<EditText>(R.id.editCode).setText(Backend.server.lastCode(tel))
                    findViewById<View>(R.id.btnSubmit).performClick()
                }
                confirm(activity, "支付密码设置成功")

                safety = shown(activity, PaySafetyActivity.PaySafetyFragment::class.java)
                safety.tap("payChangePwd")
                val dialog = safety.childFragmentManager.fragments.filterIsInstance<PayPwdDialog>().single()
                val pad = dialog.requireView().findViewById<RecyclerView>(R.id.recyclerView)
                // A wrong old password is refused. The test waits for the pad to be enabled again
                // before typing more.
                typeDigits(pad, "000000")
                waitUntil("the refusal") { latestToastText() == "支付密码错误" && pad.isEnabled }
                // The old password is accepted, and the dialog then asks for the new one.
                typeDigits(pad, "135790")
                waitUntil("the new password asked") { dialog.requireView().text(R.id.description) == "请输入新密码" }
                // The new password is typed twice: once to enter it and once to confirm it.
                typeDigits(pad, "246802")
                typeDigits(pad, "246802")
                confirm(activity, "支付密码设置成功")
            }
        }
        val pay = { pass: String -> Backend.api("/v1/center/expensepassauth", "access-token=${UserUtil.getToken()}&pass_finget=$pass") }
        // Code 1 means the server accepts the new password for payment, while the old one is
        // refused below.
        assertTrue(pay("246802").contains("\"code\":1"))
        assertTrue(pay("135790").contains("支付密码错误"))
    }

    /** U10: fingerprint pay chosen earlier stays on through a new login, and switching it off is kept. */
    @Test
    fun u10_fingerprintPayOff() {
        val tel = "13900000405"
        Backend.storedSession(tel, 1, "Finn")
        // Sets the fingerprint flag in the local user row between two logins. This checks the flag
        // survives a second storedSession.
        XDatabase.getAppDataBase()!!.userDao().run { update(one()!!.apply { fingerprint = true }) }
        Backend.storedSession(tel, 1, "Finn")
        onMeTab { main, me ->
            fromWebPage(main, me, R.id.myAccount, """{"tag":"walletSet"}""", PaySafetyActivity::class.java).use { screen ->
                val safety = shown(screen.get(), PaySafetyActivity.PaySafetyFragment::class.java)
                assertTrue(safety.findPreference<SwitchPreferenceCompat>("payFinger")!!.isChecked)
                safety.tap("payFinger")
            }
        }
        // Switching the flag off in the UI is written back to the local database.
        assertEquals(false, XDatabase.getAppDataBase()!!.userDao().one()!!.fingerprint)
    }

    /**
     * U11: withdrawing from the wallet page: a bank card of the user's real name is bound first (its bank found by its
     * number); more than the server's balance is refused; the amount is confirmed and the SMS code sent; the balance drops.
     * Opened from a cash link (no amount), the page offers the server's balance.
     */
    @Test
    fun u11_withdraw() {
        val tel = "13900000411"
        Backend.storedSession(tel, 2, "Wen11")
        // A real name is set on the server, so the binding form shows it.
        Backend.api("/v1/center/authrealinfo", "access-token=${UserUtil.getToken()}&real_all=" +
            java.net.URLEncoder.encode("""{"name":"李四","idcardNumber":"11010519491231002X"}""", "UTF-8"))
        // 150 coins is the balance that limits the withdrawal.
        Backend.server.user(tel).coins = 150
        onMeTab { main, me ->
            fromWebPage(main, me, R.id.myAccount, """{"tag":"cash","withdrawMoney":"500"}""", WithdrawalActivity::class.java).use { screen ->
                val activity = screen.get()
                // With no card bound, the withdrawal page opens on the binding form.
                shown(activity, WithdrawalFragment3::class.java).run {
                    assertEquals("已实名信息：李四", requireView().text(R.id.name))
                    requireView().findViewById<View>(R.id.type).performClick()
                    shadowOf(Looper.getMainLooper()).idle()
                    childFragmentManager.fragments.filterIsInstance<ChoiceDialog>().single().requireView().findViewById<View>(R.id.choice2).performClick()
                    requireView().findViewById<EditText>(R.id.cardNum).setText("6222020200112233445")
                    // The bank is looked up from the card number, so the test waits for the name
                    // to appear.
                    waitUntil("the bank") { requireView().text(R.id.bank) == "中国工商银行" }
                    requireView().findViewById<View>(R.id.btnSubmit).performClick()
                }
                // Confirming the binding leads to the amount page, which shows the bound bank.
                confirm(activity, "绑定成功")
                shown(activity, WithdrawalFragment1::class.java).requireView().run {
                    assertEquals("中国工商银行", text(R.id.tvBankName))
                    // 200 is above the 150 balance, so the first submit should be refused.
                    findViewById<EditText>(R.id.editMoney).setText("200")
                    // Same pattern as the pay password: keep the old code so a new one can be
                    // detected.
                    val login = Backend.server.lastCode(tel)
                    findViewById<View>(R.id.btnSendCode).performClick()
                    waitUntil("the SMS code") { Backend.server.lastCode(tel) != login }
                    findViewById<EditText>(R.id.etCode).setText(Backend.server.lastCode(tel))
                    findViewById<View>(R.id.btnSubmit).performClick()
                    // At weekends the app refuses any withdrawal. The test confirms that prompt
                    // and leaves the block early, which still closes the screen.
                    if (TimeUtils.getChineseWeek(System.currentTimeMillis()) in listOf("周六", "周日")) {  // weekdays only
                        confirm(activity, "周一到周五才可发起提现操作")
                        return@use
                    }
                    waitUntil("the refusal") { latestToastText() == "提现金额超过可提现余额（150）" }
                    // 100 fits within the 150 balance.
                    findViewById<EditText>(R.id.editMoney).setText("100")
                    findViewById<View>(R.id.btnSubmit).performClick()
                }
                // Two prompts follow: one to confirm the amount, then one saying the request was
                // submitted.
                confirm(activity, "提现100")
                confirm(activity, "申请已提交")
                assertTrue(activity.isFinishing)
                // 150 - 100 leaves 50 coins on the server.
                assertEquals(50, Backend.server.user(tel).coins)
            }
            XUtils.dealUrlJump(main.get(), """{"type":"cash"}""")  // a cash link passes no amount: the server's balance is shown
            // With no amount passed, the page shows the server's current balance: 50 after a
            // weekday withdrawal, or 150 if the weekend branch ended early.
            opened(main.get(), WithdrawalActivity::class.java).use { screen ->
                val first = shown(screen.get(), WithdrawalFragment1::class.java).requireView()
                waitUntil("the balance") { first.text(R.id.tv3) == "可以提现金额：${Backend.server.user(tel).coins}" }
            }
        }
    }

    /** U11: the bound card shown from the withdrawal page (its account row), and unbound there. */
    @Test
    fun u11_unbindCard() {
        Backend.storedSession("13900000412", 2, "Una11")
        val token = UserUtil.getToken()
        Backend.api("/v1/center/authrealinfo", "access-token=$token&real_all=" +
            java.net.URLEncoder.encode("""{"name":"王五","idcardNumber":"11010519491231002X"}""", "UTF-8"))
        // The card is bound on the server ahead of time, so the page opens on the amount step, not
        // the binding form.
        Backend.api("/v1/center/bingcard", "access-token=$token&card_no=6222020200112233445&card_backname=" +
            java.net.URLEncoder.encode("中国工商银行", "UTF-8") + "&card_name=" + java.net.URLEncoder.encode("王五", "UTF-8"))
        onMeTab { main, me ->
            fromWebPage(main, me, R.id.myAccount, """{"tag":"cash","withdrawMoney":"500"}""", WithdrawalActivity::class.java).use { screen ->
                val activity = screen.get()
                val first = shown(activity, WithdrawalFragment1::class.java)
                waitUntil("the card") { first.requireView().text(R.id.tvBankName) == "中国工商银行" }
                // The account row opens the card's details.
                first.requireView().findViewById<View>(R.id.tvInfo).performClick()
                shown(activity, WithdrawalFragment2::class.java).requireView().run {
                    waitUntil("the card shown") { text(R.id.bankName) == "中国工商银行(王五)" }
                    // Unbinding asks for confirmation first, then reports success.
                    findViewById<View>(R.id.btnMore).performClick()
                }
                confirm(activity, "确定要解除绑定")
                confirm(activity, "解绑成功")
                // With no card bound, the row shows the prompt to bind an account.
                waitUntil("none bound") { shown(activity, WithdrawalFragment1::class.java).requireView().text(R.id.tvBankName) == "去绑定提现账户信息》" }
            }
        }
        // The card number no longer appears in the server's card list.
        assertFalse(Backend.api("/v1/center/cardlist", "access-token=$token").contains("6222020200112233445"))
    }
}
