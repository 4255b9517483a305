/*
 * Exercises the settings reached from the Me tab's gear button: push and privacy switches,
 * rebinding the phone with SMS codes, binding WeChat through the LiveDataBus, the inviter code,
 * the trial code dialog, clearing visitors, about and the agreements. settings wraps onMeTab and
 * the opened SettingsActivity, so each test receives its controller. open taps a button on
 * SetFragment, the first page, and returns the page it leads to. Because of that, every open must
 * start from that page, which is why the tests press back before opening the next one. Server
 * state is read back as raw JSON text and checked by substring.
 */
package com.quarolix.user

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.preference.PreferenceFragmentCompat
import com.quarolix.base.bus.LiveDataBus
import com.quarolix.base.ui.activity.HtmlActivity
import com.quarolix.base.utils.UserUtil
import com.quarolix.home.settle
import com.quarolix.test.Backend
import com.quarolix.test.latestToastText
import com.quarolix.test.waitUntil
import com.quarolix.user.ui.activity.SettingsActivity
import com.quarolix.user.ui.dialog.BotherTimeDialog
import com.quarolix.user.ui.dialog.CDKEYDialog
import com.quarolix.user.ui.dialog.InvInputDialog
import com.quarolix.user.ui.fragment.SetAboutUsFragment
import com.quarolix.user.ui.fragment.SetAgreementFragment
import com.quarolix.user.ui.fragment.SetBindFragment
import com.quarolix.user.ui.fragment.SetBindFragment1
import com.quarolix.user.ui.fragment.SetBindFragment2
import com.quarolix.user.ui.fragment.SetBindFragment3
import com.quarolix.user.ui.fragment.SetBindFragment4
import com.quarolix.user.ui.fragment.SetClearFragment
import com.quarolix.user.ui.fragment.SetFragment
import com.quarolix.www.com.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowNumberPicker

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /** The settings the Me tab opens (its gear button), for [block]. */
    private fun settings(block: (ActivityController<SettingsActivity>) -> Unit) = onMeTab { main, me ->
        me.requireView().findViewById<View>(R.id.btn9).performClick()
        // use closes the settings controller when block returns or throws.
        opened(main.get(), SettingsActivity::class.java).use(block)
    }

    /**
     * Returns the raw response body, so callers match exact serialised pairs such as
     * "\"remind_like\":0" rather than parsed values.
     */
    private fun privacy() = Backend.api("/v1/site/privacylist", "access-token=${UserUtil.getToken()}")

    /** Taps [button] of the settings' first page; the page it opens, of class [cls]. */
    private fun <T : androidx.fragment.app.Fragment> open(screen: ActivityController<SettingsActivity>, button: Int, cls: Class<T>): T {
        // shown looks up SetFragment first, so a call made while another page is in front does not
        // reach the first page's button.
        shown(screen.get(), SetFragment::class.java).requireView().findViewById<View>(button).performClick()
        return shown(screen.get(), cls)
    }

    /** U7: push switches and the do-not-disturb window, then the privacy switches, kept by the server. */
    @Test
    fun u7_pushAndPrivacySwitches() {
        Backend.storedSession("13900000471", 1, "Set7a")
        settings { screen ->
            val push = open(screen, R.id.btn1, SettingsActivity.PushSettingsFragment::class.java)
            // Waiting until remind_like is checked means the server's values have reached the
            // switches.
            waitUntil("the push settings") { push.findPreference<androidx.preference.SwitchPreferenceCompat>("remind_like")!!.isChecked }
            settle()  // the loaded switches, written to the preferences, go back to the server: the taps' requests come after them
            // Each tap toggles a switch: remind_like goes from checked to off, reported as 0, and
            // is_bother is reported as 1.
            push.tap("remind_like")
            push.tap("is_bother")
            waitUntil("saved") { "\"remind_like\":0" in privacy() && "\"is_bother\":1" in privacy() }
            push.tap("bother_time")
            // The time dialog is a child fragment of the push page; single() fails unless exactly
            // one is attached.
            val dialog = push.childFragmentManager.fragments.filterIsInstance<BotherTimeDialog>().single().requireView()
            val hour = dialog.findViewById<NumberPicker>(R.id.timePicker1)
            (Shadow.extract(hour) as ShadowNumberPicker).onValueChangeListener.onValueChange(hour, 22, 23)
            dialog.findViewById<View>(R.id.btn_sure).performClick()
            // The server's start time is checked before the summary, so the summary below is read
            // after the save.
            waitUntil("the window") { "\"bother_start\":\"23:00\"" in privacy() }
            // The start comes from the picker and the end, 8:00, is one this test never changes.
            assertEquals("23:00~8:00", push.findPreference<androidx.preference.Preference>("bother_time")!!.summary)
            // Back to the first page, which the next open requires.
            screen.get().onBackPressed()

            val privacySettings = open(screen, R.id.btn5, SettingsActivity.PrivacySettingsFragment::class.java)
            waitUntil("the privacy settings") { privacySettings.findPreference<androidx.preference.SwitchPreferenceCompat>("video_allow")!!.isChecked }
            // As on the push page, settling first keeps the write-back of loaded values ahead of
            // the tap.
            settle()
            privacySettings.tap("home_hidden")
            // The tap turns home_hidden on, which the server then reports as 1.
            waitUntil("hidden") { "\"home_hidden\":1" in privacy() }
        }
    }

    /** U7: a new phone after the old one's SMS code, then WeChat bound (its auth code on the bus) and unbound. */
    @Test
    fun u7_changePhoneAndWeChat() {
        val tel = "13900000472"
        Backend.storedSession(tel, 2, "Set7b")
        // Records the phone's last code, runs send, waits until the server's last code differs,
        // and returns it, so an older code for the same phone is never reused.
        fun code(phone: String, send: () -> Unit): String {
            val before = Backend.server.lastCode(phone)
            send()
            waitUntil("the SMS code") { Backend.server.lastCode(phone) != before }
            return Backend.server.lastCode(phone)
        }
        settings { screen ->
            val activity = screen.get()
            // This is a var because the bind page is looked up again after each return to it.
            var bind = open(screen, R.id.btn2, SetBindFragment::class.java)
            // tv1 shows the phone the session was stored with.
            waitUntil("the bound phone") { bind.requireView().text(R.id.tv1) == tel }
            bind.requireView().findViewById<View>(R.id.btn2).performClick()
            // SetBindFragment1 comes first, then SetBindFragment2 asks for a code sent to the old
            // phone.
            shown(activity, SetBindFragment1::class.java).requireView().findViewById<View>(R.id.btnNext).performClick()
            shown(activity, SetBindFragment2::class.java).requireView().run {
                val sent = code(tel) { findViewById<View>(R.id.btnSendCode).performClick() }
                findViewById<EditText>(R.id.et_code).setText(sent)
                findViewById<View>(R.id.btnNext).performClick()
            }
            val newTel = "13900000473"
            // The new number must be in the field before its code is requested.
            shown(activity, SetBindFragment3::class.java).requireView().run {
                findViewById<EditText>(R.id.et_phone).setText(newTel)
                val sent = code(newTel) { findViewById<View>(R.id.btnSendCode).performClick() }
                findViewById<EditText>(R.id.et_code).setText(sent)
                findViewById<View>(R.id.btnNext).performClick()
            }
            // The mask keeps the first four and the last three digits: 13900000473 becomes "1390"
            // + "*" + "473".
            assertEquals("已绑定手机号1390*473", shown(activity, SetBindFragment1::class.java).requireView().text(R.id.tv_tel))
            // The server moved the account: the new phone has a user and the old one none.
            assertTrue(Backend.server.user(newTel) != null && Backend.server.user(tel) == null)

            // One back press returns to SetBindFragment from the phone page.
            activity.onBackPressed()
            bind = shown(activity, SetBindFragment::class.java)
            bind.requireView().findViewById<View>(R.id.btn21).performClick()
            // With no WeChat app in the test device, the tap only toasts, so the auth code is
            // posted on the bus next.
            waitUntil("no WeChat app here") { latestToastText() == "没有安装微信,无法绑定!" }
            LiveDataBus.get("weChatLogin", String::class.java).post("wx-bind-7")  // WeChat's answer, as WXEntryActivity hands it on
            waitUntil("WeChat bound") { bind.requireView().text(R.id.tv2) == "已绑定" }
            // A second tap while WeChat is bound leads to SetBindFragment4, the unbind page.
            bind.requireView().findViewById<View>(R.id.btn21).performClick()
            shown(activity, SetBindFragment4::class.java).requireView().findViewById<View>(R.id.btnNext).performClick()
            confirm(activity, "解绑后将无法使用微信登陆账号")
            waitUntil("unbound") { latestToastText() == "解绑成功" }
            bind = shown(activity, SetBindFragment::class.java)
            // The label reads unbound once the bind page shows the new state.
            waitUntil("shown unbound") { bind.requireView().text(R.id.tv2) == "未绑定" }
        }
    }

    /** U7: an inviter code bound in the settings is still shown after another settings page. */
    @Test
    fun u7_boundInviterCodeStaysShown() {
        // The first element of the pair serves as the inviter code typed below.
        val (inviter, _) = Backend.registeredUser("13900000479", 1, "Ivo7")
        Backend.storedSession("13900000478", 2, "Set7d")
        settings { screen ->
            val activity = screen.get()
            val set = shown(activity, SetFragment::class.java)
            // btn9 on the first page opens the InvInputDialog, which the idle lets attach.
            set.requireView().findViewById<View>(R.id.btn9).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            set.childFragmentManager.fragments.filterIsInstance<InvInputDialog>().single().requireView().run {
                findViewById<EditText>(R.id.textInputCode).setText(inviter)
                findViewById<View>(R.id.btnSubmit).performClick()
            }
            // The label reads "已绑定邀请码(<code>)" once the server accepts the code.
            waitUntil("the code bound") { set.requireView().text(R.id.tv_inv_code) == "已绑定邀请码($inviter)" }
            open(screen, R.id.btn7, SetAboutUsFragment::class.java)
            activity.onBackPressed()
            // Asserted at once rather than waited for, so the label must already be there when
            // SetFragment comes back after About.
            assertEquals("已绑定邀请码($inviter)", shown(activity, SetFragment::class.java).requireView().text(R.id.tv_inv_code))
        }
    }

    /** U7: the VIP trial code (asked for, an empty field, any code refused), clearing my visitors, about and the agreements. */
    @Test
    fun u7_trialCodeClearAboutAgreements() {
        val (_, visitor) = Backend.registeredUser("13900000475", 2, "Visit7")
        // me is the new user's id and is used below as the profile the visitor views.
        val me = Backend.storedSession("13900000474", 1, "Set7c")
        // The visitor opening my profile leaves one visit record, the "nums":1 checked below.
        Backend.api("/v1/member/othersinfo", "access-token=$visitor&uid=$me")
        settings { screen ->
            val activity = screen.get()
            // btn4 opens the CDKEYDialog, which the idle lets attach before single() looks for it.
            shown(activity, SetFragment::class.java).requireView().findViewById<View>(R.id.btn4).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val code = shown(activity, SetFragment::class.java).childFragmentManager.fragments.filterIsInstance<CDKEYDialog>().single()
            code.requireView().findViewById<View>(R.id.btn_apply_cdkey).performClick()
            waitUntil("asked") { latestToastText() == "申请成功等待审核" }
            // Submitting with the field empty must toast for a code before any request about the
            // code is made.
            code.requireView().findViewById<View>(R.id.btn_sure).performClick()
            waitUntil("empty") { latestToastText() == "请输入CDKEY!" }
            code.requireView().findViewById<EditText>(R.id.textInputCode).setText("QX48H-7K2M9")
            code.requireView().findViewById<View>(R.id.btn_sure).performClick()
            // The dialog stays added after the refusal, so the user can try again.
            waitUntil("refused") { latestToastText() == "兑换码无效或已被使用" && code.isAdded }
            // Refusal leaves the account without VIP, reported as "is_vip":0.
            assertTrue("\"is_vip\":0" in Backend.api("/v1/member/infouser", "access-token=${UserUtil.getToken()}"))

            assertTrue("\"nums\":1" in Backend.api("/v1/site/historyguest", "access-token=${UserUtil.getToken()}"))
            open(screen, R.id.btn6, SetClearFragment::class.java).requireView().findViewById<View>(R.id.btn2).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // The confirm button is found by its exact text anywhere in the decor view, because it
            // has no id reached here.
            findText(activity.window.decorView, "确定")!!.performClick()
            waitUntil("cleared") { latestToastText() == "清除成功！" }
            // Clearing removes the one visit from 288, leaving "nums":0.
            assertTrue("\"nums\":0" in Backend.api("/v1/site/historyguest", "access-token=${UserUtil.getToken()}"))
            activity.onBackPressed()

            // The about page shows the app's version behind the "Version " prefix.
            assertTrue(open(screen, R.id.btn7, SetAboutUsFragment::class.java).requireView().text(R.id.version).startsWith("Version "))
            activity.onBackPressed()
            open(screen, R.id.btn8, SetAgreementFragment::class.java).requireView().findViewById<View>(R.id.btn1).performClick()
            // nextStarted returns the intent of the next activity started from the settings.
            val page = nextStarted(activity)
            // getIntExtra defaults to 0, so a missing "log" extra fails against 8.
            assertEquals(listOf(HtmlActivity::class.java.name, 8), listOf(page.component?.className, page.getIntExtra("log", 0)))
        }
    }

    /**
     * Depth-first search that checks a view before its children, in child order, and returns the
     * first TextView, buttons included, whose text equals text exactly; it returns null when
     * nothing matches.
     */
    private fun findText(v: View, text: String): View? = if (v is TextView && v.text.toString() == text) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findText(g.getChildAt(it), text) } }
}
