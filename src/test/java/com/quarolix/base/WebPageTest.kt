package com.quarolix.base

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.quarolix.base.ui.activity.HtmlActivity
import com.quarolix.base.ui.activity.PaySureActivity
import com.quarolix.base.bean.user.UserProfileBean
import com.quarolix.www.com.ui.fragment.RegisterStepInfo
import com.quarolix.test.latestToastText
import com.quarolix.base.ui.dialog.ComToastDialog
import com.quarolix.base.utils.AndroidToJs
import com.quarolix.base.utils.UserUtil
import com.quarolix.test.Backend
import com.quarolix.test.waitUntil
import com.quarolix.www.com.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebPageTest {
    /** B1, B2: a web page by its log number, its JS bridge (token, close), and buying VIP from it: price (119), coins (333), then bought. */
    @Test
    fun b1_b2_webPageBridgeAndVip() {
        Backend.storedSession("13800000701", 1, "Vic")
        webPage(13) { activity, js ->
            assertEquals(UserUtil.getToken(), js.getAndroidToken())

            val prompt = { activity.supportFragmentManager.fragments.filterIsInstance<ComToastDialog>().lastOrNull()?.view }
            fun confirm(text: String) {
                waitUntil("\"$text\"") { prompt()?.findViewById<TextView>(R.id.content)?.text?.contains(text) == true }
                prompt()!!.findViewById<View>(R.id.btn_sure).performClick()
            }
            js.appBuyVip("1")
            confirm("消费100")  // the price ("金币" shows as an image)
            confirm("请先充值")
            Backend.server.user("13800000701").coins = 100
            js.appBuyVip("1")
            confirm("消费100")
            confirm("购买会员成功")
            assertTrue(Backend.api("/v1/member/infouser", "access-token=${UserUtil.getToken()}").contains("\"is_vip\":1"))

            js.nativeOpenWindow("""{"tag":"close"}""")
            assertTrue(activity.isFinishing)
        }
    }

    /** B3 (102): the recharge page's own payment ("toPay") opens the payment screen; asked about an order this server never opened, the screen closes on "未知错误". */
    @Test
    fun b3_payOnAPaymentTheServerNeverOpened() {
        Backend.storedSession("13900000667", 1, "PayWeb")
        webPage(15) { activity, js ->
            paidOnThePage(activity, js, """{"tag":"toPay","orderNum":"W1","payType":"1","payMoney":"30","payUrl":"${Backend.server.url()}/hw/build/index.html#/pay/W1"}""") { screen ->
                waitUntil("the refusal") { latestToastText() == "未知错误：支付订单不存在" }
                assertTrue(screen.isFinishing)
            }
        }
    }

    /** B5 (payTag): the registration's payment page pays the fee itself ("toPay" with payTag): unpaid, "未支付" closes the payment screen (101); paid, the profile step opens with the new account. */
    @Test
    fun b5_registrationFeeFromThePaymentPage() {
        val tel = "13900000668"
        Backend.api("/v1/member/smsgo", "tel=$tel")
        Backend.api("/v1/member/logintel", "tel=$tel&code=${Backend.server.lastCode(tel)}")  // a new account, its profile still to fill in
        val no = Backend.server.profile(tel)!!["order_no"]
        webPage(url = "${Backend.server.url()}/hw/build/index.html#/account/mod-pay-comb?tel=$tel&orderId=$no&sex=1") { activity, js ->
            for (paid in listOf(false, true)) {
                Backend.server.user(tel).paid = paid
                paidOnThePage(activity, js, """{"tag":"toPay","orderNum":"$no","payType":"1","payMoney":"30","payUrl":"${Backend.server.url()}/hw/build/index.html#/pay/$no","payTag":"payTag","tel":"$tel","sex":"1"}""") { screen ->
                    if (!paid) {
                        waitUntil("unpaid") { latestToastText() == "未支付" }
                        assertTrue(screen.isFinishing)
                    } else {
                        var info: Intent? = null
                        waitUntil("the profile step") { info = info ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; info != null }
                        assertEquals(RegisterStepInfo::class.java.name, info!!.component?.className)
                        assertEquals(Backend.server.profile(tel)!!["access_token"], info!!.getParcelableExtra<UserProfileBean>("registerBean")!!.access_token)
                    }
                }
            }
        }
    }

    /** The payment screen that the page's "toPay" ([json]) opens: back, then "已支付" to "是否支付完成？"; [then] with the screen. */
    private fun paidOnThePage(activity: HtmlActivity, js: AndroidToJs, json: String, then: (PaySureActivity) -> Unit) {
        js.nativeOpenWindow(json)
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.single { it.component?.className == PaySureActivity::class.java.name }
        Robolectric.buildActivity(PaySureActivity::class.java, started).setup().use { sure ->
            val screen = sure.get()
            screen.findViewById<View>(R.id.btnBack).performClick()
            val prompt = { screen.supportFragmentManager.fragments.filterIsInstance<ComToastDialog>().lastOrNull()?.view }
            waitUntil("paid?") { prompt()?.findViewById<TextView>(R.id.content)?.text == "是否支付完成？" }
            prompt()!!.findViewById<View>(R.id.btn_sure).performClick()
            then(screen)
        }
    }

    /** The web page of log number [log] (or at [url]) once loaded, and its JS bridge. */
    private fun webPage(log: Int = 0, url: String? = null, then: (HtmlActivity, AndroidToJs) -> Unit) {
        val intent = Intent(RuntimeEnvironment.getApplication(), HtmlActivity::class.java).putExtra("log", log).putExtra("url", url)
        Robolectric.buildActivity(HtmlActivity::class.java, intent).setup().use { screen ->
            val activity = screen.get()
            val web = { activity.findViewById<WebView>(R.id.webView) }
            waitUntil("the page") { web()?.let { shadowOf(it).lastLoadedUrl } == (url ?: "${Backend.server.url()}/hw/build/index.html#/log/$log") }
            then(activity, shadowOf(web()).getJavascriptInterface("jsInterface") as AndroidToJs)
        }
    }
}
