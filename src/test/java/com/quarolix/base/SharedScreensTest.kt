/*
 * Drives the shared screens end to end under Robolectric against the test backend: paying an
 * order, a payment that ran out of time, sharing and invitations, the city picker, full-screen
 * video and the pay password. Each test first stores a session on the backend. It then builds an
 * activity with Robolectric, clicks real views, and polls with waitUntil until the server's
 * answers show up as dialogs, toasts or started intents. Intents that a screen starts are taken
 * from the shadow's started-intent queue and built as activities in turn, so one test can chain
 * several screens. Server state such as coins, the clock offset and the pay password is set
 * directly between steps.
 */
package com.quarolix.base

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.quarolix.base.bean.home.CityListBean
import com.quarolix.base.bean.pay.PaySure
import com.quarolix.base.ui.activity.PayActivity
import com.quarolix.base.ui.activity.PaySureActivity
import com.quarolix.base.ui.activity.VideoPlayActivity
import com.quarolix.base.ui.dialog.ComToastDialog
import com.quarolix.base.ui.dialog.ShareDialog
import com.quarolix.base.ui.dialog.ShareDialog2
import com.quarolix.base.utils.JumpUtil
import com.quarolix.base.utils.UserUtil
import com.quarolix.base.utils.XUtils
import com.quarolix.base.widget.areapiker.CityPickerActivity
import com.quarolix.base.widget.areapiker.MyLetterView
import com.quarolix.find.ui.activity.OtherFindActivity
import com.quarolix.home.ui.activity.FilterActivity
import com.quarolix.home.ui.activity.UserDetailActivity
import com.quarolix.test.Backend
import com.quarolix.test.latestToastText
import com.quarolix.test.mainScreen
import com.quarolix.test.startedActivities
import com.quarolix.test.waitUntil
import com.quarolix.user.meTab
import com.quarolix.www.com.R
import cn.jzvd.JzvdStd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
class SharedScreensTest {
    /**
     * A getter, so that each access reads the application Robolectric set up for the running test
     * instead of a value captured when the class was constructed.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * B5: paying for an order: the balance takes its part off, Alipay chosen, the server's payment page opens over the
     * confirmation page; back there "paid?" asks the server, which answers unpaid, and "continue" reopens the page.
     */
    @Test
    fun b5_payForAnOrder() {
        // Logs in as a stored user; the id this returns is not needed here.
        Backend.storedSession("13900000660", 1, "PayPat")
        // The third PayInfo value is the part the balance can cover. With a total of 100.0 and
        // 30.0 from the balance, 100.0 − 30.0 = 70.0 is left, which is the ￥70.0 asserted below.
        val intent = Intent(app, PayActivity::class.java).putExtra("payInfo", PaySure.PayInfo("D1001", 100.0, 30.0)).putExtra("order_type", 0)
        Robolectric.buildActivity(PayActivity::class.java, intent).setup().use { screen ->
            val pay = screen.get()
            // Setting isChecked instead of clicking still fires any checked-change listener, and
            // that listener is what brings the price shown down to the remainder.
            pay.findViewById<android.widget.CompoundButton>(R.id.sc1).isChecked = true
            assertEquals("￥70.0", pay.findViewById<TextView>(R.id.tv_pay_price).text.toString())
            // Selects the second payment method before submitting.
            pay.findViewById<View>(R.id.cb2).performClick()
            pay.findViewById<View>(R.id.btnSubmit).performClick()
            // Submitting goes to the server asynchronously, and the screen finishes once it has
            // started its follow-up screens. Waiting for isFinishing therefore means both intents
            // are queued.
            waitUntil("paying") { pay.isFinishing }
            // Drains the started-intent queue until nextStartedActivity returns null. Both the
            // confirmation screen and the browser view are started, and the test does not rely on
            // their order.
            val started = generateSequence { shadowOf(pay).nextStartedActivity }.toList()
            val confirm = started.single { it.component?.className == PaySureActivity::class.java.name }
            val page = started.single { it.action == Intent.ACTION_VIEW }
            // The payment page is the server's web build with the order number in the hash route,
            // as in …/hw/build/index.html#/pay/D1001.
            assertEquals("${Backend.server.url()}/hw/build/index.html#/pay/D1001", page.data.toString())

            Robolectric.buildActivity(PaySureActivity::class.java, confirm).setup().use { sure ->
                val screen2 = sure.get()
                // The confirmation shows the same 70.0 remainder, this time with a 元 suffix
                // instead of the currency sign.
                assertEquals("70.0元", screen2.findViewById<TextView>(R.id.tv_pay_money).text.toString())
                // Back does not leave the screen; it opens a ComToastDialog that asks whether
                // payment is done.
                screen2.findViewById<View>(R.id.btnBack).performClick()
                // The lookup runs on each call because each answer shows a new dialog, and the
                // last fragment is the one on screen.
                val prompt = { screen2.supportFragmentManager.fragments.filterIsInstance<ComToastDialog>().lastOrNull()?.view }
                waitUntil("paid?") { prompt()?.findViewById<TextView>(R.id.content)?.text == "是否支付完成？" }
                // Confirming asks the server, which still has the order unpaid, so a second dialog
                // offers to continue paying.
                prompt()!!.findViewById<View>(R.id.btn_sure).performClick()
                waitUntil("not paid") { prompt()?.findViewById<TextView>(R.id.content)?.text == "尚未支付，继续支付？" }
                prompt()!!.findViewById<View>(R.id.btn_sure).performClick()
                // Continuing opens the same payment page again and leaves the confirmation screen
                // open.
                assertEquals(page.data, shadowOf(sure.get()).nextStartedActivity.data)
                assertTrue(!screen2.isFinishing)
            }
        }
    }

    /** B3 (103): an order's payment whose time ran out: paying it is refused with "支付超时", and the payment screen closes. */
    @Test
    fun b3_payAfterThePaymentLapsed() {
        // The user id returned here goes into the pay sign below.
        val me = Backend.storedSession("13900000666", 1, "PayLate")
        // A start time one day ahead, cut to a whole second: dividing by 1000 and multiplying back
        // drops the milliseconds. For example, 1 234 567 ms becomes 1 234 000 before the 86 400
        // 000 ms day is added.
        val start = System.currentTimeMillis() / 1000 * 1000 + 86_400_000
        // Places the order straight through the API with a two-hour slot (end = start + 7 200 000
        // ms, duration 120). The pay sign is the MD5 of "noPassword" followed by the user id.
        val placed = Backend.api("/v1/room/placeorder", "access-token=${UserUtil.getToken()}&item=${URLEncoder.encode("[3]", "UTF-8")}&poiId=B0004" +
            "&start_time=$start&end_time=${start + 7_200_000}&duration=120&number=1&demand=0&anonymous=0&star_level=1" +
            "&pay_sign=${com.quarolix.base.utils.md5.MD5.getStringMD5("noPassword$me")}")
        // Pulls the order number out of the raw JSON reply; the !! fails the test if the reply
        // holds no order_no.
        val no = Regex("\"order_no\":\"([^\"]+)\"").find(placed)!!.groupValues[1]
        val intent = Intent(app, PayActivity::class.java).putExtra("payInfo", PaySure.PayInfo(no, 66.0, 0.0)).putExtra("order_type", 0)
        Robolectric.buildActivity(PayActivity::class.java, intent).setup().use { screen ->
            Backend.server.later(901)  // past the order settings' 900 s to pay
            // Resetting the clock shift in finally keeps a failed assertion from leaving the
            // shared server 901 s ahead for the tests that follow.
            try {
                screen.get().findViewById<View>(R.id.btnSubmit).performClick()
                waitUntil("the refusal") { latestToastText() == "支付超时" }
                // The refusal also finishes the payment screen.
                assertTrue(screen.get().isFinishing)
            } finally {
                Backend.server.later(-901)
            }
        }
    }

    /**
     * B11: the Me tab's invitation banner opens the poster (my name, my id as invite code, a QR code; copy link); the
     * "inviteFriends" link and a profile's share open the QR code dialog, whose link is copied.
     */
    @Test
    fun b11_shareAndInvite() {
        // This id is both the invite code and the id_no in the share links.
        val uid = Backend.storedSession("13900000661", 2, "ShareSue")
        // Reads the text of the clip's first item afresh on each call, so each assertion sees the
        // latest copy.
        val clipboard = { (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip?.getItemAt(0)?.text?.toString() }
        mainScreen().use { main ->
            val activity = main.get()
            val me = main.meTab()
            // The banner needs the profile's share model, which arrives with the user detail from
            // the server, so the click waits for it.
            waitUntil("my profile's share") { me.mViewModel?.userDetail?.value?.shareModel != null }
            me.requireView().findViewById<View>(R.id.invBanner).performClick()
            // The poster is a dialog in the Me fragment's child manager, and its views exist only
            // once the dialog has created them, hence the wait on tv_name.
            waitUntil("the poster") { me.childFragmentManager.fragments.filterIsInstance<ShareDialog2>().lastOrNull()?.view?.findViewById<TextView>(R.id.tv_name) != null }
            val poster = me.childFragmentManager.fragments.filterIsInstance<ShareDialog2>().last().requireView()
            assertEquals("ShareSue", poster.findViewById<TextView>(R.id.tv_name).text.toString())
            assertEquals("邀请码：$uid", poster.findViewById<TextView>(R.id.tv_inv_code).text.toString())
            // A QR code drawn as a bitmap shows up as a BitmapDrawable with a bitmap; the cast
            // fails the test if any other drawable is set.
            assertNotNull((poster.findViewById<ImageView>(R.id.iv_qr_code).drawable as BitmapDrawable).bitmap)
            poster.findViewById<View>(R.id.btn_link).performClick()
            assertEquals("${Backend.server.url()}/hw/share/index.html?id_no=$uid", clipboard())
            assertEquals("复制成功！", latestToastText())

            val link = "${Backend.server.url()}/hw/share/index.html?id_no=9"
            // The assertion needs dealUrlJump to report the inviteFriends JSON as handled; this
            // dialog lives on the activity's own fragment manager, not on the Me tab's.
            assertTrue(XUtils.dealUrlJump(activity, """{"type":"inviteFriends","shareModel":{"title":"Join","desc":"Come","link":"$link"}}"""))
            // Idling the main looper runs the pending fragment transaction, so the dialog is
            // attached before it is looked up.
            shadowOf(Looper.getMainLooper()).idle()
            activity.supportFragmentManager.fragments.filterIsInstance<ShareDialog2>().single().requireView().findViewById<View>(R.id.btn_link).performClick()
            assertEquals(link, clipboard())

            // A second user whose profile gets opened; the token is not needed.
            val (man, _) = Backend.registeredUser("13900000664", 1, "ShareSam")
            startedActivities(activity)
            JumpUtil.jumpUserDetailActivity(activity, null, man, 0)
            // Searches the application's started intents for the profile screen and skips any
            // others.
            val intent = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == UserDetailActivity::class.java.name }
            Robolectric.buildActivity(UserDetailActivity::class.java, intent).setup().use { screen ->
                val profile = screen.get()
                // Share needs the user detail to be loaded.
                waitUntil("the profile") { profile.userDetail != null }
                profile.findViewById<View>(R.id.btnShare).performClick()
                shadowOf(Looper.getMainLooper()).idle()
                val share = profile.supportFragmentManager.fragments.filterIsInstance<ShareDialog>().single().requireView()
                assertNotNull((share.findViewById<ImageView>(R.id.ivQrCode).drawable as BitmapDrawable).bitmap)
                share.findViewById<View>(R.id.btn_wx).performClick()  // WeChat is not installed here: nothing is sent
                share.findViewById<View>(R.id.btn_link).performClick()
                // The profile's share link carries the viewed user's id first, then mine.
                assertEquals("${Backend.server.url()}/hw/build/index.html#/material/$man/$uid", clipboard())
            }
        }
    }

    /** B12: the filter's city opens the picker: the cities by letter, hot cities, the located city, a search; the city picked goes back to the filter. */
    @Test
    fun b12_pickACity() {
        Backend.storedSession("13900000662", 1, "CityCal")
        Robolectric.buildActivity(FilterActivity::class.java).setup().use { screen ->
            val filter = screen.get()
            // The address field starts the picker for a result; request code 666 identifies it.
            filter.findViewById<View>(R.id.address).performClick()
            val request = shadowOf(filter).nextStartedActivityForResult
            assertEquals(666, request.requestCode)
            Robolectric.buildActivity(CityPickerActivity::class.java, request.intent).setup().use { picker ->
                val activity = picker.get()
                val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
                // The adapter rows, read fresh on each call because a search replaces the data.
                // Headers are CityBean rows with isHeader true.
                @Suppress("UNCHECKED_CAST") val rows = { (list.adapter as BaseQuickAdapter<CityListBean.CityBean, *>).data }
                waitUntil("the cities") { rows().isNotEmpty() }
                // The first row is the header for letter B, and 北京 comes right under it.
                assertEquals(CityListBean.CityBean(true, "B") to "北京", rows()[0] to rows()[1].cs)
                assertEquals("北京", activity.findViewById<TextView>(R.id.btnHotCity1).text.toString())
                // Laying the letter bar out 2600 px tall gives its 26 letters 100 px each.
                val letters = activity.findViewById<MyLetterView>(R.id.tabLayout).apply { layout(0, 0, 40, 2600) }
                // Aims at the S band: 2600 / 26 × ('S' − 'A') + 5 = 100 × 18 + 5 = 1805, which is
                // five pixels into the nineteenth slot.
                val y = 2600f / 26 * ('S' - 'A') + 5
                letters.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 20f, y, 0))
                // Touching a letter shows that letter in the overlay text view.
                assertEquals("S", activity.findViewById<TextView>(R.id.tv_dialog).text.toString())

                activity.findViewById<SearchView>(R.id.search_view).setQuery("州", false)
                // Headers are filtered out before the matching city names are compared, in adapter
                // order.
                waitUntil("the search") { rows().filter { !it.isHeader }.map { it.cs } == listOf("广州", "杭州", "苏州", "郑州") }
                // Measuring and laying out gives the list real bounds so that it binds view
                // holders; without this, findViewHolderForAdapterPosition returns null.
                list.apply { measure(0, 0); layout(0, 0, 1080, 4000) }
                val hangzhou = rows().indexOfFirst { it.cs == "杭州" } + 1  // the search header comes first
                list.findViewHolderForAdapterPosition(hangzhou)!!.itemView.performClick()
                // Picking a city finishes the picker with a result.
                assertTrue(activity.isFinishing)
                // The two activities are built separately, so the picker's result intent is handed
                // to the filter by hand.
                shadowOf(filter).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(activity).resultIntent)
                assertEquals("杭州", filter.findViewById<TextView>(R.id.address).text.toString())
            }
        }
    }

    /** B13: a video post's full-screen button (my posts) plays it in VideoPlayActivity; back leaves it. */
    @Test
    fun b13_playAVideoFullScreen() {
        Backend.storedSession("13900000663", 2, "VidVal")
        // A video path under my own id.
        val video = "${UserUtil.getUid()}/1/clip.mp4"
        // dt_type 2 publishes a video post whose only media is that path.
        Backend.api("/v1/room/sendarticle", "access-token=${UserUtil.getToken()}&content=Clip&img_video=" +
            URLEncoder.encode("[\"$video\"]", "UTF-8") + "&dt_type=2&ratio=1")
        Robolectric.buildActivity(OtherFindActivity::class.java).setup().use { screen ->
            val activity = screen.get()
            val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
            // Waits until my posts have loaded into the list.
            waitUntil("my posts") { (list.adapter as BaseQuickAdapter<*, *>).data.isNotEmpty() }
            list.apply { measure(0, 0); layout(0, 0, 1080, 4000) }
            list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<JzvdStd>(R.id.videoPlayer).fullscreenButton.performClick()
            val intent = shadowOf(activity).nextStartedActivity
            // The path reaches VideoPlayActivity unchanged, as its "path" extra.
            assertEquals(VideoPlayActivity::class.java.name to video, intent.component!!.className to intent.getStringExtra("path"))
            Robolectric.buildActivity(VideoPlayActivity::class.java, intent).setup().use { play ->
                val player = play.get().findViewById<JzvdStd>(R.id.videoPlayer)
                assertEquals(video, player.jzDataSource.currentUrl.toString())
                // The full-screen player shows its back button.
                assertEquals(View.VISIBLE, player.backButton.visibility)
                play.get().onBackPressed()
                assertTrue(play.get().isFinishing)
            }
        }
    }

    /**
     * B6: with a pay password set (U10's backpass), buying VIP on the web page asks for it on the keypad: a wrong one is
     * refused and cleared, the right one gives the sign the purchase is retried with; with fingerprint pay chosen the
     * stand-in has no hardware, so the keypad comes instead, and "forgot password" leads to payment safety.
     */
    @Test
    fun b6_paymentSecurity() {
        val tel = "13900000665"
        // Requests an SMS code for the number; the next call sets pay password 135790 with the
        // code the server last sent.
        Backend.storedSession(tel, 1, "SafeSid")
        Backend.api("/v1/member/smsgo", "tel=$tel")
        Backend.api("/v1/center/backpass", "access-token=${UserUtil.getToken()}&tel_code=${Backend.server.lastCode(tel)}&back_new_pass=135790")
        // 100 coins covers the VIP price exactly, as the 0 left afterwards shows.
        Backend.server.user(tel).coins = 100
        val intent = Intent(app, com.quarolix.base.ui.activity.HtmlActivity::class.java).putExtra("log", 13)
        Robolectric.buildActivity(com.quarolix.base.ui.activity.HtmlActivity::class.java, intent).setup().use { screen ->
            val activity = screen.get()
            val web = { activity.findViewById<android.webkit.WebView>(R.id.webView) }
            // Waits for any URL to load before the bridge is read from the WebView.
            waitUntil("the page") { web()?.let { shadowOf(it).lastLoadedUrl } != null }
            // The page's JS bridge object, called directly instead of from JavaScript.
            val js = shadowOf(web()).getJavascriptInterface("jsInterface") as com.quarolix.base.utils.AndroidToJs
            val pad = { activity.supportFragmentManager.fragments.filterIsInstance<com.quarolix.base.ui.dialog.PayPwdDialog>().lastOrNull()?.view }
            js.appBuyVip("1")
            waitUntil("the keypad") { pad() != null }
            // A wrong password is refused with a toast, and the keypad stays up for another try.
            com.quarolix.user.typeDigits(pad()!!.findViewById(R.id.recyclerView), "111111")
            waitUntil("the refusal") { latestToastText() == "支付密码错误" }
            com.quarolix.user.typeDigits(pad()!!.findViewById(R.id.recyclerView), "135790")
            val prompt = { activity.supportFragmentManager.fragments.filterIsInstance<ComToastDialog>().lastOrNull()?.view }
            waitUntil("bought") { prompt()?.findViewById<TextView>(R.id.content)?.text?.contains("购买会员成功") == true }
            assertEquals(0, Backend.server.user(tel).coins)
            prompt()!!.findViewById<View>(R.id.btn_sure).performClick()

            // Turns on fingerprint pay in the PaySafety preferences; without fingerprint hardware
            // the keypad comes up instead.
            com.blankj.utilcode.util.SPUtils.getInstance("PaySafety").put("payFinger", true)
            js.appBuyVip("2")
            waitUntil("the keypad after the fingerprint") { pad() != null }
            startedActivities(activity)
            pad()!!.findViewById<View>(R.id.forgetPwd).performClick()
            val safety = generateSequence { shadowOf(app).nextStartedActivity }.first()
            // The forgot-password link opens PaySafetyActivity with toPage 1.
            assertEquals("PaySafetyActivity" to 1, safety.component!!.className.substringAfterLast('.') to safety.getIntExtra("toPage", 0))
        }
    }
}
