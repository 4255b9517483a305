/*
 * Covers the Me tab's profile editing and its social tests against the in-process backend. Each
 * test seeds the server through Backend.api, opens the main screen on the Me tab, taps into a
 * screen, drives its dialogs and pickers, and waits on view text. Most then check the result both
 * in the UI and in the server's raw JSON. Dialogs are found as fragments of the screen's fragment
 * manager after idling the main looper, so the idle call must come before each lookup. The
 * blacklist test builds a finished, rated date on the server by shifting the server clock, and
 * restores the clock in a finally block.
 */
package com.quarolix.user

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.quarolix.base.utils.md5.MD5
import com.quarolix.user.ui.activity.BlackListActivity
import com.quarolix.user.ui.activity.MyAttentionActivity
import com.quarolix.user.ui.dialog.MyEvaDialog
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.quarolix.base.ui.dialog.ChoiceHeadDialog
import com.quarolix.base.ui.dialog.InputDialog
import com.quarolix.base.utils.UserUtil
import com.quarolix.test.Backend
import com.quarolix.test.pickNumber
import com.quarolix.test.pictureResult
import com.quarolix.test.submitPicker
import com.quarolix.test.latestToastText
import com.quarolix.test.waitUntil
import com.quarolix.user.ui.activity.EditProfileActivity
import com.quarolix.user.ui.dialog.UserSetSocialDialog
import com.quarolix.www.com.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MeTest {
    /**
     * U2: editing my profile from the Me tab (avatar uploaded, nickname, birthday, city, height, QQ/WeChat, intro,
     * hide-social), submitted on leaving and shown again on the Me tab; the social accounts' price set.
     */
    @Test
    fun u2_editProfile() {
        val tel = "13900000402"
        Backend.storedSession(tel, 2, "Edie")
        onMeTab { main, me ->
            assertEquals("Edie", me.requireView().text(R.id.nickname))
            me.requireView().findViewById<View>(R.id.nickname).performClick()
            opened(main.get(), EditProfileActivity::class.java).use { screen ->
                val edit = screen.get()
                edit.findViewById<View>(R.id.tv1).performClick()
                shadowOf(Looper.getMainLooper()).idle()
                // Checks that exactly one avatar chooser is open. The picture is then delivered as
                // an activity result rather than by driving the chooser.
                edit.supportFragmentManager.fragments.filterIsInstance<ChoiceHeadDialog>().single()
                shadowOf(edit).callOnActivityResult(188, Activity.RESULT_OK, pictureResult(File(edit.cacheDir, "head.png")))

                edit.findViewById<View>(R.id.tv3).performClick()
                shadowOf(Looper.getMainLooper()).idle()
                // single() fails if the input dialog did not open, or if more than one did.
                edit.supportFragmentManager.fragments.filterIsInstance<InputDialog>().single().requireView().run {
                    findViewById<EditText>(R.id.content).setText("Edith")
                    findViewById<View>(R.id.btn_sure).performClick()
                }
                edit.findViewById<View>(R.id.tv4).performClick()
                // The next picker is confirmed as it opens, with no value changed.
                submitPicker()
                edit.findViewById<View>(R.id.tv5).performClick()
                // The city dialog may show later than the tap, so the test waits for it before
                // submitting.
                waitUntil("the city picker") { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true }
                submitPicker()
                edit.findViewById<View>(R.id.tv7).performClick()
                // This height is what the server is expected to hold afterwards, as "height":170.
                pickNumber(edit.supportFragmentManager, 170)
                edit.findViewById<EditText>(R.id.qq).setText("10001")
                edit.findViewById<EditText>(R.id.wx).setText("edith_wx")
                edit.findViewById<EditText>(R.id.user_info).setText("hello")
                // Switching this off is expected to reach the server as is_hidden_qq_wechat 0.
                edit.findViewById<SwitchCompat>(R.id.switch1).isChecked = false

                // 20 coins is the price before any change.
                waitUntil("the social price") { edit.findViewById<TextView>(R.id.socialsetmoney).text == "20金币" }
                edit.findViewById<View>(R.id.socialUpdateBtn).performClick()
                shadowOf(Looper.getMainLooper()).idle()
                edit.supportFragmentManager.fragments.filterIsInstance<UserSetSocialDialog>().single().requireView().run {
                    findViewById<View>(R.id.goldthree).performClick()
                    findViewById<View>(R.id.socialSaveBtn).performClick()
                }
                // The third option sets the price to 50 coins.
                waitUntil("the new price") { edit.findViewById<TextView>(R.id.socialsetmoney).text == "50金币" }

                // Leaving asks whether to submit the changes. Only confirming the prompt saves
                // them, and the activity finishes once the save is done.
                edit.onBackPressed()
                confirm(edit, "是否提交修改")
                waitUntil("saved") { edit.isFinishing }
            }
            // Pausing and resuming the main screen makes the Me tab show the new nickname.
            main.pause().resume()
            waitUntil("the new nickname") { me.requireView().text(R.id.nickname) == "Edith" }
        }
        val profile = Backend.api("/v1/member/infouser", "access-token=${UserUtil.getToken()}")
        for (field in listOf("\"height\":170", "\"my_qq\":\"10001\"", "\"my_wechat\":\"edith_wx\"", "\"user_info\":\"hello\"", "\"is_hidden_qq_wechat\":0"))
            assertTrue(field, profile.contains(field))
        // A numeric header_version shows the avatar upload reached the server.
        assertTrue(Regex("\"header_version\":\"\\d+\"").containsMatchIn(profile))
        // The city is stored as two non-blank parts joined by a dash.
        assertTrue(Regex("\"address\":\"\\S+-\\S+\"").containsMatchIn(profile))
    }

    /** U2: the social accounts' price dialog saved without a tap keeps the price that is set. */
    @Test
    fun u2_socialPriceSavedUntouched() {
        Backend.storedSession("13900000408", 2, "Erna")
        onMeTab { main, me ->
            me.requireView().findViewById<View>(R.id.nickname).performClick()
            opened(main.get(), EditProfileActivity::class.java).use { screen ->
                val edit = screen.get()
                waitUntil("the social price") { edit.findViewById<TextView>(R.id.socialsetmoney).text == "20金币" }
                edit.findViewById<View>(R.id.socialUpdateBtn).performClick()
                shadowOf(Looper.getMainLooper()).idle()
                edit.supportFragmentManager.fragments.filterIsInstance<UserSetSocialDialog>().single().requireView()
                    .findViewById<View>(R.id.socialSaveBtn).performClick()
                // Waits on the success toast so the price is read only after the save answer
                // arrives.
                waitUntil("saved") { latestToastText() == "修改成功" }
                assertEquals("20金币", edit.findViewById<TextView>(R.id.socialsetmoney).text)
            }
        }
    }

    /** U2: the income picker opens on the stored income, so confirming it unmoved keeps that income. */
    @Test
    fun u2_incomePickerKeepsStoredIncome() {
        Backend.storedSession("13900000403", 2, "Inez")
        // The income is URL-encoded because it holds non-ASCII text. Storing it first gives the
        // picker a non-default value to open on.
        Backend.api("/v1/member/userinformation", "access-token=${UserUtil.getToken()}&sex=2&nickname=Inez&annual_income=" + java.net.URLEncoder.encode("20-50万", "UTF-8"))
        onMeTab { main, me ->
            me.requireView().findViewById<View>(R.id.nickname).performClick()
            opened(main.get(), EditProfileActivity::class.java).use { screen ->
                val edit = screen.get()
                waitUntil("the stored income") { edit.findViewById<TextView>(R.id.annual_income_tv).text == "20-50万" }
                edit.findViewById<View>(R.id.annual_income).performClick()
                // Called with no value, so the picker is confirmed where it opened.
                pickNumber(edit.supportFragmentManager)
                assertEquals("20-50万", edit.findViewById<TextView>(R.id.annual_income_tv).text)
            }
        }
    }

    /**
     * U3: from the Me tab, the blacklist (the one I blocked; unblocked from the list), who I follow (unfollowed from the
     * list) and the evaluation tags I received (from a finished date the woman rated).
     */
    @Test
    fun u3_blacklistFollowingAndMyTags() {
        // Each call returns the new user's id and token. Only Eva's token is used, to act as her.
        val (flo, _) = Backend.registeredUser("13900000431", 2, "Flo3")
        val (bea, _) = Backend.registeredUser("13900000432", 2, "Bea3")
        val (eva, evaToken) = Backend.registeredUser("13900000433", 2, "Eva3")
        val me = Backend.storedSession("13900000430", 1, "Blake3")
        val token = UserUtil.getToken()
        Backend.api("/v1/member/homefocus", "access-token=$token&uid=$flo")
        Backend.api("/v1/room/block", "access-token=$token&b_uid=$bea")
        // The time is rounded down to a whole second and set one minute ahead. For example,
        // 1_000_123_456 ms becomes 1_000_123_000, plus 60_000 gives 1_000_183_000. The end is two
        // hours later, matching duration=120.
        val start = System.currentTimeMillis() / 1000 * 1000 + 60_000  // a date with Eva, finished and rated by her
        val placed = Backend.api("/v1/room/placeorder", "access-token=$token&item=" + java.net.URLEncoder.encode("[3, null, null]", "UTF-8") +
            "&poiId=B0004&start_time=$start&end_time=${start + 7_200_000}&duration=120&number=1&demand=0&anonymous=0&star_level=1" +
            "&pay_sign=${MD5.getStringMD5("noPassword$me")}")
        // The order is marked paid by its order_no. pay_success carries the id that the later
        // order calls take.
        Backend.server.paid(Regex("\"order_no\":\"([^\"]+)\"").find(placed)!!.groupValues[1])
        val order = Regex("\"pay_success\":(\\d+)").find(placed)!!.groupValues[1]
        Backend.api("/v1/room/acceptorder", "access-token=$evaToken&order_id=$order")
        // Confirming Eva as the date's partner opens a second payment, which is marked paid the
        // same way.
        Backend.server.paid(Regex("\"order_no\":\"([^\"]+)\"").find(Backend.api("/v1/room/confirmorder",
            "access-token=$token&order_id=$order&confirm_uid=$eva,&pay_sign=${MD5.getStringMD5("noPassword$me")}"))!!.groupValues[1])
        // Shifts the server clock ahead so the order can be completed. The finally block undoes
        // the shift even if completion or rating throws, so the shift does not outlast these two
        // calls.
        Backend.server.later(61)  // past its start
        try {
            Backend.api("/v1/room/ordercomplete", "access-token=$token&order_id=$order")
            // Eva's rating of this order produces the one tag checked at the end.
            Backend.api("/v1/index/evaluationsend", "access-token=$evaToken&order_id=$order&lua_check=" + java.net.URLEncoder.encode("[1, null, null]", "UTF-8"))
        } finally {
            Backend.server.later(-61)
        }

        onMeTab { main, me ->
            me.requireView().findViewById<View>(R.id.nameList).performClick()
            opened(main.get(), BlackListActivity::class.java).use { screen ->
                val list = screen.get().findViewById<RecyclerView>(R.id.recyclerView)
                assertEquals("Bea3", row(list, 0).text(R.id.name))
                row(list, 0).findViewById<View>(R.id.btnDel).performClick()
                // The row leaves the list only after the server accepts the unblock. The blocklist
                // call that follows confirms it.
                waitUntil("unblocked") { (list.adapter as BaseQuickAdapter<*, *>).data.isEmpty() }
            }
            // The non-greedy match takes just the data array, which must be empty.
            assertEquals("[]", Regex("\"data\":(\\[.*?])").find(Backend.api("/v1/room/blocklist", "access-token=$token"))!!.groupValues[1])
            // Refreshes the Me tab before the next button is tapped.
            main.pause().resume()

            me.requireView().findViewById<View>(R.id.follow).performClick()
            opened(main.get(), MyAttentionActivity::class.java).use { screen ->
                val list = screen.get().findViewById<RecyclerView>(R.id.recyclerView)
                assertEquals(listOf("Flo3", "取消关注"), listOf(row(list, 0).text(R.id.name), row(list, 0).text(R.id.btnDel)))
                row(list, 0).findViewById<View>(R.id.btnDel).performClick()
                // After unfollowing, the row stays in the list and its button turns into a follow
                // button.
                waitUntil("unfollowed") { row(list, 0).text(R.id.btnDel).endsWith(" 关注") }
            }
            assertFalse(Backend.api("/v1/member/mfoucslist", "access-token=$token").contains("Flo3"))
            main.pause().resume()

            me.requireView().findViewById<View>(R.id.btn4).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // The tags dialog is a child of the Me fragment, so it is looked up in that fragment's
            // child manager.
            val tags = me.childFragmentManager.fragments.filterIsInstance<MyEvaDialog>().single().requireView().findViewById<ViewGroup>(R.id.flowLayout)
            waitUntil("my tags") { tags.childCount == 1 }
            // Each chip shows a tag with its count. One rating gives a count of 1.
            assertEquals("准时守约 1", (tags.getChildAt(0) as TextView).text)
        }
    }
}
