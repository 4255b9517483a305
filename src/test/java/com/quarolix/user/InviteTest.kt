/*
 * Runs the invitation programme end to end under Robolectric. It first seeds the backend with two
 * invitees who register with the inviter's code, one of whom buys a VIP, and then opens the app as
 * the inviter. Control passes from the Me tab through the web page's JS bridge into
 * InvitationActivity, whose navigation host swaps between the overview, invitee list, reward and
 * share fragments. Each step taps a view and then polls with waitUntil until the screen shows the
 * server's answer. A back press returns to the overview before the next card is opened.
 */
package com.quarolix.user

import android.view.View
import android.widget.NumberPicker
import android.widget.ProgressBar
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.quarolix.base.utils.UserUtil
import com.quarolix.base.utils.md5.MD5
import com.quarolix.test.Backend
import com.quarolix.test.submitPicker
import com.quarolix.home.settle
import com.quarolix.test.waitUntil
import com.quarolix.user.ui.activity.InvitationActivity
import com.quarolix.user.ui.fragment.InvFragment
import com.quarolix.user.ui.fragment.InvRewardFragment
import com.quarolix.user.ui.fragment.InvShareFragment
import com.quarolix.user.ui.fragment.InvVipFragment
import com.quarolix.www.com.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNumberPicker

@RunWith(RobolectricTestRunner::class)
class InviteTest {
    /**
     * U12: the invitation programme from the web page's bridge: two people registered with my code (S8's inviter), the man
     * who spent coins counts (level 1: its reward and commission); the list searched, filtered; the reward claimed; share.
     */
    @Test
    fun u12_invitationProgramme() {
        // The returned id is the inviter's code: it is passed as bingdingCode below and shown
        // later on the share screen.
        val me = Backend.storedSession("13900000420", 2, "Agent12")
        // Kept so it can be restored after the loop, whatever the invitees' logins do to the
        // stored token. The screens below then act as the inviter.
        val myToken = UserUtil.getToken()
        for ((tel, sex, nick) in listOf(Triple("13900000421", 1, "Man12"), Triple("13900000422", 2, "Woman12"))) {
            Backend.api("/v1/member/smsgo", "tel=$tel")
            // Logging in with the SMS code just sent and the inviter's id is what binds each
            // invitee to the inviter.
            val login = Backend.api("/v1/member/logintel", "tel=$tel&code=${Backend.server.lastCode(tel)}&bingdingCode=$me")
            // The token comes out of the raw JSON by regex; `!!` fails the test if the login
            // answer lacks it.
            val token = Regex("\"access_token\":\"(\\w+)\"").find(login)!!.groupValues[1]
            Backend.api("/v1/member/userinformation", "access-token=$token&sex=$sex&nickname=$nick")
            // Only the man (sex 1) spends coins. His 100 coins pay for one VIP, so only he counts
            // toward the level's reward and commission.
            if (sex == 1) {
                Backend.server.user(tel).coins = 100
                // The optional quote lets the id match whether the server sends it as a number or
                // as a string.
                val uid = Regex("\"id\":\"?(\\w+)").find(login)!!.groupValues[1]
                Backend.api("/v1/site/buyvipmember", "access-token=$token&vip_id=1&pay_sign=${MD5.getStringMD5("noPassword$uid")}")
            }
        }
        UserUtil.setToken(myToken)
        // Runs from the Me tab. The bridge's Invitation() call replaces nativeOpenWindow, so the
        // JSON argument is left empty.
        onMeTab { main, me ->
            fromWebPage(main, me, R.id.myAccount, "", InvitationActivity::class.java) { it.Invitation() }.use { screen ->
                val activity = screen.get()
                val inv = shown(activity, InvFragment::class.java)
                waitUntil("my programme") { inv.requireView().text(R.id.name) == "Agent12" }
                assertEquals(listOf("2", "23"), listOf(inv.requireView().text(R.id.allNum), inv.requireView().text(R.id.allMoney)))  // 15 + 8% of 100
                // Of the two invitees, only the paying one advances the progress bar, so it stands
                // at 1 of 3.
                inv.requireView().findViewById<ProgressBar>(R.id.progress).run { assertEquals(listOf(3, 1), listOf(max, progress)) }

                inv.requireView().findViewById<View>(R.id.card1).performClick()
                val people = shown(activity, InvVipFragment::class.java)
                val list = people.requireView().findViewById<RecyclerView>(R.id.recyclerView)
                val names = { (list.adapter as BaseQuickAdapter<*, *>).data.map { (it as com.quarolix.base.bean.user.InvVipItem).nickname } }
                // row(list, 1) lays the list out and idles the looper on each poll so the second
                // row can load. The order is the order of registration.
                waitUntil("the people I invited") { row(list, 1); names() == listOf("Man12", "Woman12") }
                settle()
                people.requireView().findViewById<View>(R.id.filter).performClick()
                // The filter opens as a dialog. Its picker is found by walking that dialog's view
                // tree.
                val wheel = findPicker(ShadowDialog.getLatestDialog().window!!.decorView)!!
                (Shadow.extract(wheel) as ShadowNumberPicker).onValueChangeListener.onValueChange(wheel, 0, 1)  // 已开通会员
                submitPicker()
                // Choosing index 1 leaves only the invitee who bought a VIP.
                waitUntil("the VIPs") { names() == listOf("Man12") }
                settle()  // every answer of the filter in before the next (a late one would put its rows back)
                people.requireView().findViewById<View>(R.id.filter).performClick()
                // A fresh picker is looked up because each tap on the filter opens a new dialog.
                // Moving it from 1 back to 0 restores the unfiltered list.
                val all = findPicker(ShadowDialog.getLatestDialog().window!!.decorView)!!
                (Shadow.extract(all) as ShadowNumberPicker).onValueChangeListener.onValueChange(all, 1, 0)
                submitPicker()
                waitUntil("all again") { names().size == 2 }
                val searchItem = people.requireView().findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_search)
                searchItem.expandActionView()
                (searchItem.actionView as SearchView).setQuery("Woman12", true)
                waitUntil("the search") { names() == listOf("Woman12") }
                // Pops the list and returns to the overview fragment, which shown() then waits
                // for.
                activity.onBackPressed()

                shown(activity, InvFragment::class.java).requireView().findViewById<View>(R.id.card2).performClick()
                val reward = shown(activity, InvRewardFragment::class.java)
                // The claim button starts disabled and is enabled only once a claimable reward has
                // loaded.
                waitUntil("the reward") { reward.requireView().findViewById<View>(R.id.btnGet).isEnabled }
                reward.requireView().findViewById<View>(R.id.btnGet).performClick()
                // After claiming, the button turns off again and the claimed amount equals the
                // overview's total of 23.
                waitUntil("claimed") { !reward.requireView().findViewById<View>(R.id.btnGet).isEnabled && reward.requireView().text(R.id.money1) == "23" }
                activity.onBackPressed()

                shown(activity, InvFragment::class.java).requireView().findViewById<View>(R.id.btnNext).performClick()
                val share = shown(activity, InvShareFragment::class.java)
                assertEquals("我的邀请码：${UserUtil.getUid()}", share.requireView().text(R.id.inv_id))
                share.requireView().findViewById<View>(R.id.wxShare).performClick()  // to WeChat (not on this device)
            }
        }
    }

    /**
     * Searches depth-first. It returns the view itself if it is a NumberPicker, otherwise the
     * first picker found among a group's children in order, or null for any other leaf.
     */
    private fun findPicker(v: View): NumberPicker? = v as? NumberPicker
        ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findPicker(g.getChildAt(it)) } }
}
