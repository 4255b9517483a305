package com.quarolix.user

import android.view.View
import android.widget.EditText
import androidx.preference.SwitchPreferenceCompat
import androidx.recyclerview.widget.RecyclerView
import com.quarolix.base.ui.dialog.PayPwdDialog
import com.quarolix.base.utils.UserUtil
import com.quarolix.test.Backend
import com.quarolix.test.latestToastText
import com.quarolix.test.waitUntil
import com.quarolix.user.ui.activity.PaySafetyActivity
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

@RunWith(RobolectricTestRunner::class)
class PayTest {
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
                var safety = shown(activity, PaySafetyActivity.PaySafetyFragment::class.java)
                safety.tap("payFinger")
                assertFalse(safety.findPreference<SwitchPreferenceCompat>("payFinger")!!.isChecked)

                safety.tap("payRealName")
                shown(activity, NameProveFragment::class.java).requireView().run {
                    findViewById<EditText>(R.id.edit1).setText("张三")
                    findViewById<EditText>(R.id.edit2).setText("11010519491231002x")
                    findViewById<View>(R.id.btnSubmit).performClick()
                }
                confirm(activity, "实名认证提交成功")
                safety = shown(activity, PaySafetyActivity.PaySafetyFragment::class.java)
                waitUntil("the real name shown") { safety.findPreference<androidx.preference.Preference>("payRealName")!!.summary == "已认证" }
                safety.tap("payRealName")
                assertEquals("1101**********002X", shown(activity, NameProveFragment2::class.java).requireView().text(R.id.tvIDCard))
                activity.onBackPressed()

                shown(activity, PaySafetyActivity.PaySafetyFragment::class.java).tap("payForChangePwd")
                shown(activity, SetPayPwdFragment::class.java).requireView().run {
                    findViewById<EditText>(R.id.editPhone).setText(tel)
                    findViewById<View>(R.id.btnSendCode).performClick()
                    waitUntil("the SMS code") { Backend.server.lastCode(tel) != null }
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
                typeDigits(pad, "000000")
                waitUntil("the refusal") { latestToastText() == "支付密码错误" && pad.isEnabled }
                typeDigits(pad, "135790")
                waitUntil("the new password asked") { dialog.requireView().text(R.id.description) == "请输入新密码" }
                typeDigits(pad, "246802")
                typeDigits(pad, "246802")
                confirm(activity, "支付密码设置成功")
            }
        }
        val pay = { pass: String -> Backend.api("/v1/center/expensepassauth", "access-token=${UserUtil.getToken()}&pass_finget=$pass") }
        assertTrue(pay("246802").contains("\"code\":1"))
        assertTrue(pay("135790").contains("支付密码错误"))
    }
}
