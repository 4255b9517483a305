/*
 * Follows red packets end to end against the fake Backend. The tests send a packet from the Me
 * tab, grab a password packet from the find square and read its detail and the receiver's records.
 * They also reopen a detail by id across a recreate. Coin balances are set and read on the
 * server's user records, so each test can check the money that moved. Started screens are taken
 * from Robolectric's started-activity queue and built by hand, and lists are measured and laid out
 * so their rows exist to click or read.
 */
package com.quarolix.base

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.quarolix.base.bean.user.RedBagInfo
import com.quarolix.base.ui.activity.GetRedBagActivity
import com.quarolix.base.ui.activity.RedBagRecordActivity
import com.quarolix.base.ui.dialog.ComToastDialog
import com.quarolix.base.ui.dialog.GrabRedBagDialog
import com.quarolix.base.ui.fragment.RedBagRecordFragment
import com.quarolix.find.ui.FindFragment
import com.quarolix.find.ui.fragment.RedBagAdapter
import com.quarolix.base.utils.UserUtil
import com.quarolix.test.Backend
import com.quarolix.test.latestToastText
import com.quarolix.test.mainScreen
import com.quarolix.test.waitUntil
import com.quarolix.user.meTab
import com.quarolix.user.ui.activity.SendRedBagActivity
import com.quarolix.user.ui.fragment.SendRedBagFragment1
import com.quarolix.www.com.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RedBagTest {
    /** U6 (B3's 333): a red packet from the Me tab: short of coins the recharge prompt; with coins (set by the test) it is sent and paid with its 5% share. */
    @Test
    fun u6_sendRedBag() {
        val tel = "13900000601"
        Backend.storedSession(tel, 1, "RedRex")
        mainScreen().use { main ->
            val activity = main.get()
            val me = main.meTab()
            me.requireView().findViewById<View>(R.id.redBag).performClick()
            // The Me tab's red packet entry must start SendRedBagActivity first.
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(SendRedBagActivity::class.java.name, intent.component!!.className)
            Robolectric.buildActivity(SendRedBagActivity::class.java, intent).setup().use { screen ->
                val send = screen.get()
                shadowOf(Looper.getMainLooper()).idle()
                val page = send.supportFragmentManager.fragments.filterIsInstance<SendRedBagFragment1>().single().requireView()
                waitUntil("the rules") { page.findViewById<TextView>(R.id.tv_limit).text == "所有人可领取" }
                // The new session holds no coins, so the balance reads 0 and sending must hit the
                // recharge prompt.
                assertEquals("0", page.findViewById<TextView>(R.id.tv_balance).text.toString())
                // 30 coins across 3 bags.
                page.findViewById<EditText>(R.id.et_coins).setText("30")
                page.findViewById<EditText>(R.id.et_bags).setText("3")
                page.findViewById<EditText>(R.id.et_wish).setText("Lucky")
                page.findViewById<View>(R.id.btnSend).performClick()
                val prompt = { send.supportFragmentManager.fragments.filterIsInstance<ComToastDialog>().lastOrNull()?.view }
                waitUntil("the recharge prompt") { prompt()?.findViewById<TextView>(R.id.content)?.text?.contains("请先充值") == true }
                assertEquals("去充值", prompt()!!.findViewById<TextView>(R.id.btn_sure).text.toString())
                // Cancelling keeps the send page open for a second try.
                prompt()!!.findViewById<View>(R.id.btn_cancel).performClick()

                // Coins are granted on the server only; the test waits until the page lets it send
                // again.
                Backend.server.user(tel).coins = 100
                waitUntil("the button again") { page.findViewById<View>(R.id.btnSend).isEnabled }
                page.findViewById<View>(R.id.btnSend).performClick()
                waitUntil("sent") { send.isFinishing }
                assertEquals("红包发送成功", latestToastText())
                // The sender pays 30 plus a 5% share: 5% of 30 is 1.5, charged as 2, which leaves
                // 68 of 100.
                assertEquals(100 - 30 - 2, Backend.server.user(tel).coins)
            }
        }
    }

    /**
     * F4, B9: a password packet a man sent lists at the top of the square; a woman taps it, the grab dialog wants its
     * password, opens it and shows her share (the row turns "claimed"); its detail lists the receivers, and her records
     * hold it. Once the last bag is gone, a late claim is told "all gone" (112).
     */
    @Test
    fun f4_b9_grabRedBagFromTheSquare() {
        val (_, senderToken) = Backend.registeredUser("13900000602", 1, "RedSid")
        Backend.server.user("13900000602").coins = 100
        // A 5-coin, two-bag packet whose com_prompt becomes the dialog's hint and com_txt its
        // password, as checked below.
        val sent = Backend.api("/v1/opencallback/redsendin", "access-token=$senderToken&red_status=2&red_num=2&red_type=2" +
            "&receive_type=0&content=Hi&com_prompt=magic&com_txt=sesame&red_money=5")
        // The id is read from the JSON reply with a regex.
        val redId = Regex("\"red_id\":\"(\\d+)\"").find(sent)!!.groupValues[1]
        Backend.storedSession("13900000603", 2, "RedGia")
        mainScreen().use { main ->
            val activity = main.get()
            // Selecting the find tab shows FindFragment, which loads the square.
            activity.findViewById<BottomNavigationView>(R.id.navView).selectedItemId = R.id.navigation_find
            val find = activity.fragments[1] as FindFragment
            // Searches the find page's child fragments for the red packet list that holds this
            // packet, since each page's list fills in on its own.
            fun reds() = find.childFragmentManager.fragments.mapNotNull { it.view?.findViewById<RecyclerView>(R.id.recyclerView_red) }
                .firstOrNull { (it.adapter as? RedBagAdapter)?.data?.any { r -> r.id == redId } == true }
            // Advances the main looper in small steps on each poll so the list's requests can
            // complete.
            waitUntil("the red packet row") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); reds() != null }
            val list = reds()!!
            val adapter = list.adapter as RedBagAdapter
            // Lays the list out before each lookup; Robolectric lays nothing out by itself, so
            // without it the row's holder would be missing.
            val row = { list.apply { measure(0, 0); layout(0, 0, 1080, 4000) }.findViewHolderForAdapterPosition(adapter.data.indexOfFirst { it.id == redId })!!.itemView }
            assertEquals("口令红包", row().findViewById<TextView>(R.id.tv_redStatus).text.toString())
            row().performClick()
            val dialog = { activity.supportFragmentManager.fragments.filterIsInstance<GrabRedBagDialog>().lastOrNull()?.view }
            waitUntil("the grab dialog") { dialog()?.findViewById<EditText>(R.id.et_pwd)?.visibility == View.VISIBLE }
            assertEquals("magic", dialog()!!.findViewById<EditText>(R.id.et_pwd).hint.toString())
            dialog()!!.findViewById<View>(R.id.btnOpen).performClick()
            // An empty password is refused with a toast right away.
            assertEquals("请输入口令！", latestToastText())
            dialog()!!.findViewById<EditText>(R.id.et_pwd).setText("open")
            dialog()!!.findViewById<View>(R.id.btnOpen).performClick()
            // A wrong password is refused with a different toast only after the server answers.
            waitUntil("the wrong password") { latestToastText() == "口令错误" }
            dialog()!!.findViewById<EditText>(R.id.et_pwd).setText("sesame")
            dialog()!!.findViewById<View>(R.id.btnOpen).performClick()
            var detail: android.content.Intent? = null
            waitUntil("the detail") {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                // The right password starts GetRedBagActivity with the packet info; each poll
                // idles the looper and scans the queued starts.
                detail = generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.component?.className == GetRedBagActivity::class.java.name }
                detail != null
            }
            // Her share is 5 coins; it is also on her server balance, and her row now reads as
            // claimed.
            assertEquals("5", detail!!.getParcelableExtra<RedBagInfo.Info>("info")!!.my_money)
            assertEquals("已领取", row().findViewById<TextView>(R.id.btnGet).text.toString())
            assertEquals(5, Backend.server.user("13900000603").coins)

            Robolectric.buildActivity(GetRedBagActivity::class.java, detail).setup().use { screen ->
                val money = screen.get().findViewById<RecyclerView>(R.id.rv_list).let { it.measure(0, 0); it.layout(0, 0, 1080, 2000); it.getChildAt(0) }
                assertEquals("5金币", money.findViewById<TextView>(R.id.tv_money).text.toString())
                screen.get().findViewById<View>(R.id.btn_record).performClick()
                val records = shadowOf(screen.get()).nextStartedActivity
                assertEquals(RedBagRecordActivity::class.java.name, records.component!!.className)
                Robolectric.buildActivity(RedBagRecordActivity::class.java, records).setup().use { rec ->
                    shadowOf(Looper.getMainLooper()).idle()
                    // The first RedBagRecordFragment is the received list; its first entry must be
                    // this packet with her amount.
                    val received = rec.get().supportFragmentManager.fragments.filterIsInstance<RedBagRecordFragment>().first()
                    val rv = received.requireView().findViewById<RecyclerView>(R.id.rv_record)
                    waitUntil("my records") { (rv.adapter as? com.chad.library.adapter.base.BaseQuickAdapter<*, *>)?.data?.isNotEmpty() == true }
                    val first = (rv.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data.first() as com.quarolix.base.bean.user.RedBagRecord.Info
                    assertEquals(redId to "5", first.id to first.money)
                }
            }

            val (_, otherToken) = Backend.registeredUser("13900000604", 2, "RedIda")
            // A second woman takes the last bag with code 1.
            assertTrue(Backend.api("/v1/opencallback/openred", "access-token=$otherToken&red_id=$redId&com_txt=sesame").contains("\"code\":1"))
            // The sender's own late claim then answers 112, since no bag is left.
            assertTrue(Backend.api("/v1/opencallback/openred", "access-token=$senderToken&red_id=$redId&com_txt=sesame").contains("\"code\":112"))
        }
    }

    /** B9: a packet's detail opened by its id (as from the records) lists its receivers, and again once the screen turns. */
    @Test
    fun b9_redBagDetailAfterRotation() {
        val (_, senderToken) = Backend.registeredUser("13900000605", 1, "RedTom")
        Backend.server.user("13900000605").coins = 100
        val sent = Backend.api("/v1/opencallback/redsendin", "access-token=$senderToken&red_status=2&red_num=2&red_type=1&receive_type=0&red_money=5")
        val redId = Regex("\"red_id\":\"(\\d+)\"").find(sent)!!.groupValues[1]
        Backend.storedSession("13900000606", 2, "RedUma")
        // The stored woman claims one of the two bags through the API before the detail opens, so
        // exactly one receiver is expected.
        assertTrue(Backend.api("/v1/opencallback/openred", "access-token=${UserUtil.getToken()}&red_id=$redId").contains("\"code\":1"))
        // Only the redId extra is passed, so the screen must fetch the detail itself.
        val intent = Intent(RuntimeEnvironment.getApplication(), GetRedBagActivity::class.java).putExtra("redId", redId)
        Robolectric.buildActivity(GetRedBagActivity::class.java, intent).setup().use { screen ->
            val rows = { (screen.get().findViewById<RecyclerView>(R.id.rv_list).adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data.size }
            waitUntil("the receiver") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); rows() == 1 }
            // Recreating rebuilds the activity as on rotation; the list must fill again with the
            // one receiver.
            screen.recreate()
            waitUntil("the receiver after the turn") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); rows() == 1 }
        }
    }
}
