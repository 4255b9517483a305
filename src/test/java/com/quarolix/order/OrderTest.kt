package com.quarolix.order

import com.quarolix.home.grantAll
import android.app.Activity
import android.widget.Switch
import android.widget.Chronometer
import androidx.appcompat.widget.Toolbar
import com.quarolix.base.ui.dialog.VipHintDialog
import com.quarolix.order.list.OrderRunListActivity
import org.junit.Assert.assertFalse
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.EditText
import com.quarolix.base.bean.order.OrderChangeBean
import com.quarolix.base.bus.LiveDataBus
import com.quarolix.order.list.OrderListActivity
import com.quarolix.order.report.OrderReportActivity
import com.quarolix.test.pictureResult
import com.quarolix.www.com.widght.MainOrderFloatView
import java.io.File
import android.Manifest
import androidx.viewpager2.widget.ViewPager2
import com.quarolix.base.utils.XUtils
import com.quarolix.base.aop.hook.HookViewClickUtil
import com.quarolix.message.tim.TimChatActivity
import com.quarolix.order.list.ChoseQueenActivity
import com.quarolix.order.list.OrderMainListActivity
import com.tencent.imsdk.TIMTextElem
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.quarolix.order.detail.OrderContinueFragment
import com.quarolix.order.dialog.ContinueOrderTimeDialog
import com.quarolix.order.dialog.OrderEvaluationDialog
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.services.core.PoiItem
import com.alibaba.android.arouter.launcher.ARouter
import com.amap.api.services.core.LocalData
import com.quarolix.base.bean.order.OrderInfo
import com.quarolix.base.bean.order.ThemeItem
import com.quarolix.base.bean.user.UserDetail
import com.quarolix.base.mv.base.BaseDialog
import com.quarolix.base.ui.dialog.ComToastDialog
import com.quarolix.order.dialog.CreateOrderMeetDialog
import com.quarolix.order.dialog.CreateOrderThemeDialog
import com.quarolix.order.dialog.CreateOrderVideoDialog
import com.quarolix.test.submitPicker
import org.robolectric.shadows.ShadowDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.quarolix.base.bean.pay.PaySure
import com.quarolix.base.ui.activity.PayActivity
import com.quarolix.base.utils.UserUtil
import com.quarolix.base.utils.md5.MD5
import com.quarolix.base.widget.nuberpicker.MNumberPicker
import com.quarolix.order.create.AddressShopActivity
import com.quarolix.order.create.CreateOrderActivity
import com.quarolix.order.create.CreateOrderAddressActivity
import com.quarolix.order.create.CreateOrderDetailActivity
import com.quarolix.order.create.CreateOrderMeetFragment
import com.quarolix.order.detail.OrderDetailActivity
import com.quarolix.order.detail.OrderDetailFragment
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMCustomElem
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.quarolix.order.dialog.CreateOrderDemandDialog
import com.quarolix.order.dialog.CreateOrderDiyHintDialog
import com.quarolix.order.dialog.CreateOrderRewardDialog
import com.quarolix.order.dialog.CreateOrderTimeDialog
import com.quarolix.order.dialog.OrderPrepayDialog
import com.quarolix.find.ui.FindFragment
import com.quarolix.message.ui.activity.MapPickerActivity
import com.quarolix.find.ui.adapter.FindSubListAdapter
import com.quarolix.test.latestToastText
import com.quarolix.home.ui.activity.UserDetailActivity
import com.quarolix.order.report.OrderMoneyActivity
import com.quarolix.order.report.OrderSocialDialog
import com.quarolix.order.report.OrderWeChatQQDialog
import com.youth.banner.Banner
import com.quarolix.test.Backend
import com.quarolix.home.settle
import com.quarolix.test.mainScreen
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
import java.time.Duration

/** The order jobs (O1..O14, S11's order float, F3), as a man who publishes and women who sign up. */
@RunWith(RobolectricTestRunner::class)
class OrderTest {
    /** O1: the release button opens the themes (from the server, covers shown), the banner (its link) and his past order; a past order opens the form filled in with its place, and the note field's first tap shows the DIY hint. */
    @Test
    fun o1_themesAndAPastOrder() {
        val me = Backend.storedSession("13900000300", 1, "Orson")
        publish(me, "[3, null, null]", number = 1)
        val create = releaseButton()
        Robolectric.buildActivity(CreateOrderActivity::class.java, create).setup().use { screen ->
            val activity = screen.get()
            val themes = activity.findViewById<RecyclerView>(R.id.themeRecyclerView)
            waitUntil("the theme covers") { frames(); laidOut(themes).findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.tv_theme_item)?.text == "酒吧小酌" }
            val banner = activity.findViewById<Banner<*, *>>(R.id.banner)
            waitUntil("the banner") { frames(); banner.adapter?.realCount == 1 }
            val pages = laidOut(banner.viewPager2.getChildAt(0) as RecyclerView)
            startedIntents()
            pages.findViewHolderForAdapterPosition(banner.viewPager2.currentItem)!!.itemView.performClick()  // its link: my orders
            assertEquals(listOf(OrderListActivity::class.java.name), startedIntents().map { it.component?.className })
            val history = activity.findViewById<RecyclerView>(R.id.recyclerView)
            waitUntil("the past order's place") { frames(); laidOut(history).findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.address)?.text == "全聚德(前门店)" }
            history.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            val request = shadowOf(activity).nextStartedActivityForResult
            Robolectric.buildActivity(CreateOrderDetailActivity::class.java, request.intent).setup().use { detail ->
                val form = meetForm(detail.get())
                waitUntil("the past order's place") { form.requireView().findViewById<TextView>(R.id.tv2).text == "全聚德(前门店)" }
                assertEquals("共进晚餐", form.requireView().findViewById<TextView>(R.id.tv1).text.toString())
                form.requireView().findViewById<View>(R.id.et2label).performClick()
                shadowOf(Looper.getMainLooper()).idle()
                assertTrue(form.childFragmentManager.fragments.any { it is CreateOrderDiyHintDialog })
            }
        }
    }

    /** O2, O4: a theme, the place (searched around him, its shop page), time, two women with drinks (anonymous is for VIPs) and the reward level; publishing asks a non-VIP to prepay, then opens the order and the payment page (unpaid). */
    @Test
    fun o2_composeAndPublish() {
        Backend.storedSession("13900000301", 1, "Otto")
        val create = releaseButton()
        Robolectric.buildActivity(CreateOrderActivity::class.java, create).setup().use { screen ->
            val activity = screen.get()
            val themes = activity.findViewById<RecyclerView>(R.id.themeRecyclerView)
            waitUntil("the themes") { frames(); laidOut(themes).findViewHolderForAdapterPosition(0) != null }
            themes.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tv_theme_item).performClick()
            val request = shadowOf(activity).nextStartedActivityForResult
            Robolectric.buildActivity(CreateOrderDetailActivity::class.java, request.intent).setup().use { detail ->
                val form = meetForm(detail.get())
                val view = { id: Int -> form.requireView().findViewById<TextView>(id) }
                waitUntil("the theme") { view(R.id.tv1).text.toString() == "酒吧小酌" }

                view(R.id.tv2).performClick()  // O4: places of the theme's kind near him, then the shop page
                val place = shadowOf(detail.get()).nextStartedActivityForResult
                val poi = Robolectric.buildActivity(CreateOrderAddressActivity::class.java, place.intent).setup().use { search ->
                    val list = search.get().findViewById<RecyclerView>(R.id.recyclerView)
                    @Suppress("UNCHECKED_CAST") val rows = { (list.adapter as BaseQuickAdapter<PoiItem, *>).data }
                    waitUntil("nearby places") { frames(); rows().isNotEmpty() }
                    assertEquals("麦颂KTV(西单店)", rows().first().title)  // the only entertainment place in town
                    laidOut(list).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
                    val shop = shadowOf(search.get()).nextStartedActivityForResult
                    Robolectric.buildActivity(AddressShopActivity::class.java, shop.intent).setup().use { page ->
                        page.get().findViewById<View>(R.id.btnSubmit).performClick()
                        shadowOf(search.get()).receiveResult(shop.intent, Activity.RESULT_OK, shadowOf(page.get()).resultIntent)
                    }
                    assertTrue(search.get().isFinishing)
                    shadowOf(search.get()).resultIntent
                }
                shadowOf(detail.get()).receiveResult(place.intent, Activity.RESULT_OK, poi)
                assertEquals("麦颂KTV(西单店)", view(R.id.tv2).text.toString())

                view(R.id.tv3).performClick()
                dialog<CreateOrderTimeDialog>(form.childFragmentManager).requireView().findViewById<View>(R.id.btn_sure).performClick()
                view(R.id.tv4).performClick()
                val demand = dialog<CreateOrderDemandDialog>(form.childFragmentManager)
                demand.requireView().findViewById<Switch>(R.id.switch2).performClick()  // anonymous: VIPs only
                assertTrue(dialog<VipHintDialog>(demand.childFragmentManager).isAdded)
                assertFalse(demand.requireView().findViewById<Switch>(R.id.switch2).isChecked)
                demand.requireView().run {
                    findViewById<View>(R.id.numberAdd).performClick()
                    findViewById<View>(R.id.btn_sure).performClick()
                }
                assertEquals("2位女生,需饮酒", view(R.id.tv4).text.toString())
                view(R.id.tv5).performClick()
                val reward = dialog<CreateOrderRewardDialog>(form.childFragmentManager).requireView()
                waitUntil("the price list") { reward.findViewById<MNumberPicker>(R.id.pricePicker).displayedValues != null }
                reward.findViewById<View>(R.id.btn_sure).performClick()
                assertEquals("每人 300元", view(R.id.tv5).text.toString())

                startedIntents()
                view(R.id.btnSubmit).performClick()
                val prepay = { detail.get().supportFragmentManager.fragments.filterIsInstance<OrderPrepayDialog>().lastOrNull()?.view }
                waitUntil("the prepay prompt") { prepay() != null }
                assertEquals("预支付132元", prepay()!!.findViewById<TextView>(R.id.btn_sure).text)  // 20% of 2 x 300 + 10%
                prepay()!!.findViewById<View>(R.id.btn_sure).performClick()
                waitUntil("the order published") { detail.get().isFinishing }
                val started = startedIntents()
                val order = started.first { it.component?.className == OrderDetailActivity::class.java.name }.getStringExtra("orderId")
                val pay = started.first { it.component?.className == PayActivity::class.java.name }.getParcelableExtra<PaySure.PayInfo>("payInfo")!!
                assertEquals(132.0, pay.order_money, 0.0)
                assertTrue(Backend.api("/v1/site/selectorder", "access-token=${UserUtil.getToken()}&orderid=$order").contains("\"right_pay\":1"))
                shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(detail.get()).resultIntent)
                assertTrue(activity.isFinishing)
            }
        }
    }

    /** O2: a tap on the theme's description opens it for editing. */
    @Test
    fun o2_editTheDescription() {
        Backend.storedSession("13900000306", 1, "Oswald")
        Robolectric.buildActivity(CreateOrderActivity::class.java, releaseButton()).setup().use { screen ->
            val themes = screen.get().findViewById<RecyclerView>(R.id.themeRecyclerView)
            waitUntil("the themes") { frames(); laidOut(themes).findViewHolderForAdapterPosition(0) != null }
            themes.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tv_theme_item).performClick()
            Robolectric.buildActivity(CreateOrderDetailActivity::class.java, shadowOf(screen.get()).nextStartedActivityForResult.intent).setup().use { detail ->
                val form = meetForm(detail.get())
                waitUntil("the theme") { form.requireView().findViewById<TextView>(R.id.tv1).text.toString() == "酒吧小酌" }
                form.requireView().findViewById<View>(R.id.et1label).performClick()
                assertTrue(form.requireView().findViewById<EditText>(R.id.et1).hasFocus())
            }
        }
    }

    /** O4: a business area picked in the place search's area popup (东城区) stays the search's area when the list is pulled to refresh. */
    @Test
    fun o4_businessAreaKeptOnRefresh() {
        Backend.storedSession("13900000308", 1, "Oscar")
        Robolectric.buildActivity(CreateOrderActivity::class.java, releaseButton()).setup().use { screen ->
            val themes = screen.get().findViewById<RecyclerView>(R.id.themeRecyclerView)
            waitUntil("the themes") { frames(); laidOut(themes).findViewHolderForAdapterPosition(4) != null }
            themes.findViewHolderForAdapterPosition(4)!!.itemView.findViewById<View>(R.id.tv_theme_item).performClick()  // 逛街购物: the malls
            Robolectric.buildActivity(CreateOrderDetailActivity::class.java, shadowOf(screen.get()).nextStartedActivityForResult.intent).setup().use { detail ->
                val form = meetForm(detail.get())
                waitUntil("the theme") { form.requireView().findViewById<TextView>(R.id.tv1).text.toString() == "逛街购物" }
                form.requireView().findViewById<View>(R.id.tv2).performClick()
                Robolectric.buildActivity(CreateOrderAddressActivity::class.java, shadowOf(detail.get()).nextStartedActivityForResult.intent).setup().use { search ->
                    val list = search.get().findViewById<RecyclerView>(R.id.recyclerView)
                    @Suppress("UNCHECKED_CAST") val areas = { (list.adapter as BaseQuickAdapter<PoiItem, *>).data.map { it.adName } }
                    waitUntil("malls nearby") { frames(); areas().toSet() == setOf("东城区", "西城区", "朝阳区") }
                    search.get().findViewById<View>(R.id.area).performClick()
                    frames()
                    val pop = shadowOf(search.get().application).latestPopupWindow.contentView
                    laidOut(pop.findViewById(R.id.list1)).findViewHolderForAdapterPosition(1)!!.itemView.performClick()  // 北京城区
                    laidOut(pop.findViewById(R.id.list2)).findViewHolderForAdapterPosition(0)!!.itemView.performClick()  // 东城区
                    waitUntil("东城区's mall") { frames(); areas() == listOf("东城区") }
                    search.get().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
                    assertEquals(listOf("东城区"), areas())
                }
            }
        }
    }

    /** O3: the video-call theme opens the video order form; a city from the picker and the server's per-minute price (its second level) publish it, then its detail opens: with no sign-ups yet it waits 300 ticks (the time shown pinned at one second), then reloads the order. */
    @Test
    fun o3_publishAVideoOrder() {
        val (_, hers) = Backend.registeredUser("13900000305", 2, "Oksana")
        Backend.storedSession("13900000302", 1, "Owen")
        var order = ""
        submitVideoOrder(releaseButton()) { detail ->
            waitUntil("the order published") { detail.isFinishing }
            order = startedIntents().single { it.component?.className == OrderDetailActivity::class.java.name }.getStringExtra("orderId")!!
            val info = Backend.api("/v1/site/selectorder", "access-token=${UserUtil.getToken()}&orderid=$order")
            assertTrue(info, "\"pro_type\":1" in info && "\"reward_price\":\"40\"" in info && "\"status\":1" in info)
        }
        detail(order).use { screen ->
            val (f, _) = detailViews(screen.get())
            val list = f.requireView().findViewById<RecyclerView>(R.id.recyclerView)
            val wait = { laidOut(list); f.mAdapter.emptyLayout?.findViewById<Chronometer>(R.id.emptyHint) }
            waitUntil("the wait") { wait() != null }
            shown(screen.get())  // its countdown ticks from here
            assertEquals("00:01", wait()!!.text.toString())
            Backend.api("/v1/room/acceptorder", "access-token=$hers&order_id=$order")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(298))
            settle()
            assertEquals(0, f.mAdapter.data.size)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            waitUntil("her, after the reload") { frames(); laidOut(list).findViewHolderForAdapterPosition(1)?.itemView?.findViewById<TextView>(R.id.name)?.text == "Oksana" }
            assertFalse(screen.get().isFinishing)
        }
    }

    /** B3 (109): while his date runs, publishing another order is refused; the prompt's "去查看" opens his running orders. */
    @Test
    fun b3_publishWhileADateRuns() {
        val me = Backend.storedSession("13900000391", 1, "Odalric")
        date(me, "13900000392", "Ondina", startIn = 86_400_000)
        submitVideoOrder(releaseButton()) { detail ->
            prompt(detail, "正在进行中的约会").findViewById<View>(R.id.btn_sure).performClick()
            val running = startedIntents().single()
            assertEquals(OrderRunListActivity::class.java.name, running.component?.className)
            assertEquals(-1, running.getIntExtra("status", 0))
        }
    }

    /** From the themes screen ([create]), the video-call theme's form: a city from the picker, the server's price (its second level), 发布; then [then] on the form's screen. */
    private fun submitVideoOrder(create: Intent, then: (CreateOrderDetailActivity) -> Unit) =
        Robolectric.buildActivity(CreateOrderActivity::class.java, create).setup().use { screen ->
            val activity = screen.get()
            val themes = activity.findViewById<RecyclerView>(R.id.themeRecyclerView)
            waitUntil("the themes") { frames(); laidOut(themes).findViewHolderForAdapterPosition(5) != null }
            themes.findViewHolderForAdapterPosition(5)!!.itemView.findViewById<View>(R.id.tv_theme_item).performClick()  // 视频通话
            Robolectric.buildActivity(CreateOrderDetailActivity::class.java, shadowOf(activity).nextStartedActivityForResult.intent).setup().use { detail ->
                shadowOf(Looper.getMainLooper()).idle()
                val form = detail.get().supportFragmentManager.findFragmentById(R.id.nav_main_fragment)!!.childFragmentManager.fragments
                    .filterIsInstance<CreateOrderVideoDialog>().single().requireView()
                waitUntil("the price") { form.findViewById<TextView>(R.id.tv3).tag == "40" }
                form.findViewById<View>(R.id.tv2).performClick()
                waitUntil("the city picker") { ShadowDialog.getLatestDialog()?.isShowing == true }
                submitPicker()
                startedIntents()
                form.findViewById<View>(R.id.btnSubmit).performClick()
                then(detail.get())
            }
        }

    /** O5: in a video call, the order dialog for the partner (the ARouter route the call room opens, without the video theme); publishing for her asks to confirm the price, then opens the payment page. */
    @Test
    fun o5_orderForTheCallPartner() {
        val (her, _) = Backend.registeredUser("13900000304", 2, "Olga")
        Backend.storedSession("13900000303", 1, "Oleg")
        mainScreen().use { main ->
            val activity = main.get()
            val partner = UserDetail().apply { id = her; nickname = "Olga"; sex = 2; age = "25"; server_level = 1 }
            (ARouter.getInstance().build("/order/CreateOrderThemeDialog").withBoolean("noVideo", true)
                .withParcelable("orderInfo", OrderInfo().apply { targetUser = partner }).navigation() as BaseDialog).show(activity.supportFragmentManager)
            val themes = { dialog<CreateOrderThemeDialog>(activity.supportFragmentManager).requireView().findViewById<RecyclerView>(R.id.themeRecyclerView) }
            @Suppress("UNCHECKED_CAST") val listed = { (themes().adapter as BaseQuickAdapter<ThemeItem, *>).data }
            waitUntil("the themes") { frames(); listed().size == 8 && laidOut(themes()).findViewHolderForAdapterPosition(2) != null }
            assertTrue(listed().none { it.ob_id == "6" })
            themes().findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.tv_theme_item).performClick()  // 共进晚餐
            val meet = dialog<CreateOrderMeetDialog>(activity.supportFragmentManager)
            val view = { id: Int -> meet.requireView().findViewById<TextView>(id) }
            assertEquals("Olga", view(R.id.name).text.toString())
            view(R.id.tv2).performClick()
            val place = shadowOf(activity).nextStartedActivityForResult
            assertEquals(CreateOrderAddressActivity::class.java.name, place.intent.component?.className)
            shadowOf(activity).receiveResult(place.intent, Activity.RESULT_OK, Intent().putExtra("item", LocalData.pois()[3]))
            view(R.id.tv3).performClick()
            dialog<CreateOrderTimeDialog>(meet.childFragmentManager).requireView().findViewById<View>(R.id.btn_sure).performClick()
            view(R.id.tv4).performClick()
            dialog<CreateOrderDemandDialog>(meet.childFragmentManager).requireView().apply { findViewById<Switch>(R.id.switch1).isChecked = false }.findViewById<View>(R.id.btn_sure).performClick()
            view(R.id.tv5).performClick()
            val reward = dialog<CreateOrderRewardDialog>(meet.childFragmentManager).requireView()
            waitUntil("the price list") { reward.findViewById<MNumberPicker>(R.id.pricePicker).displayedValues != null }
            reward.findViewById<View>(R.id.btn_sure).performClick()
            startedIntents()
            view(R.id.btnSubmit).performClick()
            val prompt = { activity.supportFragmentManager.fragments.filterIsInstance<ComToastDialog>().lastOrNull()?.view }
            waitUntil("the price to confirm") { prompt()?.findViewById<TextView>(R.id.content)?.text?.toString() == "约会费用220元，发布约会" }  // 200 without drinks + 10%
            prompt()!!.findViewById<View>(R.id.btn_sure).performClick()
            var pay: Intent? = null
            waitUntil("the payment page") { pay = startedIntents().firstOrNull { it.component?.className == PayActivity::class.java.name }; pay != null }
            assertEquals(220.0, pay!!.getParcelableExtra<PaySure.PayInfo>("payInfo")!!.order_money, 0.0)
            assertTrue(Backend.api("/v1/room/myorderlist", "access-token=${UserUtil.getToken()}&status=1").contains("\"types\":1"))
        }
    }

    /** O6, O7: a woman views a man's open date order (sender, theme, place, the sign-up countdown) and signs up ("抢单"); once he picked her and paid, her detail counts down to the date and offers the chat with him (and cancelling, until it starts); his cancelling, pushed over IM by "dingdan", reloads it. */
    @Test
    fun o6_viewAndSignUp() {
        val (him, his) = Backend.registeredUser("13900000310", 1, "Osborn")
        val order = publishAs(him, his, number = 1)
        val me = Backend.storedSession("13900000311", 2, "Ola")
        grantAll()
        detail(order).use { screen ->
            val (f, text) = detailViews(screen.get())
            waitUntil("the order") { text(R.id.btnMain) == "抢单" }
            assertEquals("Osborn", text(R.id.tv_sender_name))
            assertEquals("主题：共进晚餐", text(R.id.themeName))
            assertTrue(text(R.id.address), text(R.id.address).startsWith("地点：全聚德(前门店)"))
            waitUntil("the countdown") { text(R.id.orderTime).endsWith("后失效") }
            f.requireView().findViewById<View>(R.id.btnMain).performClick()
            waitUntil("signed up") { screen.get().isFinishing }
        }
        assertTrue(Backend.api("/v1/room/applylist", "access-token=$his&order_id=$order").contains("\"uid\":\"$me\""))

        Backend.server.paid(Regex("\"order_no\":\"([^\"]+)\"").find(Backend.api("/v1/room/confirmorder",
            "access-token=$his&order_id=$order&confirm_uid=$me,&pay_sign=${MD5.getStringMD5("noPassword$him")}"))!!.groupValues[1])
        detail(order).use { screen ->
            val (f, text) = detailViews(screen.get())
            waitUntil("the date") { text(R.id.btnMain) == "聊天" && text(R.id.orderTime).endsWith("后开始") }
            assertEquals("取消", text(R.id.btnChange))  // before it starts she may still cancel
            startedIntents()
            f.requireView().findViewById<View>(R.id.btnMain).performClick()
            waitUntil("his chat") { startedIntents().any { (it.getSerializableExtra("chatInfo") as? ChatInfo)?.id == him } }
            Backend.api("/v1/room/uncancel", "access-token=$his&order_id=$order&is_call=1")
            TIMManager.getInstance().receiveMessage(TIMConversationType.C2C, "dingdan", TIMMessage().apply {
                addElement(TIMCustomElem().apply { data = "{\"msgType\":4,\"orderID\":\"$order\"}".toByteArray() })
            })
            waitUntil("the order cancelled") { text(R.id.status) == "已取消" }
        }
    }

    /** O6: a woman who signed up but was not picked finds the order taken, and the detail closes. */
    @Test
    fun o6_takenBySomeoneElse() {
        val (him, his) = Backend.registeredUser("13900000314", 1, "Osgood")
        val (other, others) = Backend.registeredUser("13900000315", 2, "Oriana")
        val order = publishAs(him, his)
        Backend.storedSession("13900000316", 2, "Odile")
        for (token in listOf(UserUtil.getToken(), others)) Backend.api("/v1/room/acceptorder", "access-token=$token&order_id=$order")
        Backend.server.paid(Regex("\"order_no\":\"([^\"]+)\"").find(Backend.api("/v1/room/confirmorder",
            "access-token=$his&order_id=$order&confirm_uid=$other,&pay_sign=${MD5.getStringMD5("noPassword$him")}"))!!.groupValues[1])
        detail(order).use { screen ->
            prompt(screen.get(), "订单已被抢走了").findViewById<View>(R.id.btn_sure).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(screen.get().isFinishing)
        }
    }

    /** O7, O9: his open order lists the woman who signed up (no call before the date is set); picking her in the detail confirms her and opens the payment page for the rest; unpaid, the detail offers "立即支付" (the payment page again); paid (by the test), the date is on. */
    @Test
    fun o7_pickAndPay() {
        val (her, hers) = Backend.registeredUser("13900000313", 2, "Opal")
        val (_, others) = Backend.registeredUser("13900000317", 2, "Ophira")
        val me = Backend.storedSession("13900000312", 1, "Odin")
        val order = publishAs(me, UserUtil.getToken(), number = 1)
        for (token in listOf(hers, others)) Backend.api("/v1/room/acceptorder", "access-token=$token&order_id=$order")
        detail(order).use { screen ->
            val (f, text) = detailViews(screen.get())
            val list = f.requireView().findViewById<RecyclerView>(R.id.recyclerView)
            waitUntil("her application") { frames(); laidOut(list).findViewHolderForAdapterPosition(1)?.itemView?.findViewById<TextView>(R.id.name)?.text == "Opal" }
            list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.btnCall).performClick()
            assertEquals("未建立约会不能拨号！", latestToastText())
            list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
            list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
            assertEquals("已选中：1/1 (100元/人)\n需支付110 元（含10%手续费）", text(R.id.tvPrice))  // a one-person order counts one
            list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
            startedIntents()
            f.requireView().findViewById<View>(R.id.btnSubmit).performClick()
            waitUntil("the payment page") { startedIntents().any { it.component?.className == PayActivity::class.java.name } }
        }
        detail(order).use { screen ->
            val (f, text) = detailViews(screen.get())
            waitUntil("the payment due") { text(R.id.btnMain) == "立即支付" }
            f.requireView().findViewById<View>(R.id.btnMain).performClick()
            val pay = { startedIntents().firstOrNull { it.component?.className == PayActivity::class.java.name } }
            var page: Intent? = null
            waitUntil("the payment page") { page = pay(); page != null }
            val due = page!!.getParcelableExtra<PaySure.PayInfo>("payInfo")!!
            assertEquals(88.0, due.order_money, 0.0)  // less the 22 prepaid
            Backend.server.paid(due.order_no)
        }
        detail(order).use { screen ->
            val (_, text) = detailViews(screen.get())
            waitUntil("the date") { text(R.id.btnMain) == "聊天" && text(R.id.btnChange) == "取消" }
        }
        assertTrue(Backend.api("/v1/room/ongoinglist", "access-token=$hers&page=1").contains("\"status\":2"))
    }

    /** O2, O7: his order with the prepayment due and no sign-ups: its detail offers "立即支付" and counts the payment's time down (the time shown pinned at one second). */
    @Test
    fun o7_prepaymentDue() {
        val me = Backend.storedSession("13900000307", 1, "Octavian")
        val order = publish(me, "[3, null, null]", number = 1)
        detail(order).use { screen ->
            val (f, text) = detailViews(screen.get())
            waitUntil("the payment due") { text(R.id.btnMain) == "立即支付" }
            shown(screen.get())  // its countdown ticks from here
            assertEquals("00:01", f.mAdapter.emptyLayout!!.findViewById<Chronometer>(R.id.emptyHint).text.toString())
        }
    }

    /** O8: his date not begun yet: "取消" shows the server's question, "取消订单" cancels it; a date under way: "续单" (theme, an hour, the reward) asks to confirm the price, then opens the payment page. */
    @Test
    fun o8_cancelAndExtend() {
        val me = Backend.storedSession("13900000320", 1, "Orville")
        val later = date(me, "13900000321", "Olive", startIn = 86_400_000)
        detail(later).use { screen ->
            val (f, text) = detailViews(screen.get())
            waitUntil("the date") { text(R.id.btnChange) == "取消" }
            f.requireView().findViewById<View>(R.id.btnChange).performClick()
            prompt(screen.get(), "已有1位女生报名，确定要取消约会吗？").findViewById<View>(R.id.btn_cancel).performClick()  // 取消订单
            waitUntil("cancelled") { screen.get().isFinishing }
        }
        assertTrue(Backend.api("/v1/room/myorderlist", "access-token=${UserUtil.getToken()}&status=3").contains("\"id\":\"$later\""))

        val now = date(me, "13900000322", "Oona", startIn = 1_500)
        detail(now).use { screen ->
            val (f, text) = detailViews(screen.get())
            waitUntil("the date under way") { text(R.id.btnMain) == "完成" }
            assertEquals(View.VISIBLE, f.requireView().findViewById<View>(R.id.btnContinue).visibility)
            f.requireView().findViewById<View>(R.id.btnContinue).performClick()
            val form = dialogHost(screen.get()).childFragmentManager.fragments.filterIsInstance<OrderContinueFragment>().single()
            form.requireView().findViewById<View>(R.id.tv3).performClick()
            dialog<ContinueOrderTimeDialog>(form.childFragmentManager).requireView().findViewById<View>(R.id.btn_sure).performClick()
            form.requireView().findViewById<View>(R.id.tv4).performClick()
            val reward = dialog<CreateOrderRewardDialog>(form.childFragmentManager).requireView()
            waitUntil("the price list") { reward.findViewById<MNumberPicker>(R.id.pricePicker).displayedValues != null }
            reward.findViewById<View>(R.id.btn_sure).performClick()
            startedIntents()
            form.requireView().findViewById<View>(R.id.btnSubmit).performClick()
            prompt(screen.get(), "续单60分钟，费用220元").findViewById<View>(R.id.btn_sure).performClick()
            var pay: Intent? = null
            waitUntil("the payment page") { pay = startedIntents().firstOrNull { it.component?.className == PayActivity::class.java.name }; pay != null }
            assertEquals(1, pay!!.getIntExtra("order_type", 0))
        }
    }

    /** O11, O7: his date under way: "完成" early asks first, then completes it; the finished order offers "评价" (the server's tags), then "再来一单" (the form again). */
    @Test
    fun o11_completeRateAndOrderAgain() {
        val me = Backend.storedSession("13900000323", 1, "Oberon")
        val order = date(me, "13900000324", "Orla", startIn = 1_500)
        detail(order).use { screen ->
            val (f, text) = detailViews(screen.get())
            waitUntil("the date under way") { text(R.id.btnMain) == "完成" }
            f.requireView().findViewById<View>(R.id.btnMain).performClick()
            prompt(screen.get(), "约会尚未结束，确定要提前完成？").findViewById<View>(R.id.btn_sure).performClick()
            waitUntil("completed") { screen.get().isFinishing }
        }
        detail(order).use { screen ->
            val (f, text) = detailViews(screen.get())
            waitUntil("the rating") { text(R.id.btnMain) == "评价" && text(R.id.status) == "已完成" }
            f.requireView().findViewById<View>(R.id.btnMain).performClick()
            val rate = dialog<OrderEvaluationDialog>(f.childFragmentManager).requireView()
            val tags = rate.findViewById<ViewGroup>(R.id.flowLayout)
            waitUntil("the tags") { tags.childCount == 7 }
            assertEquals("准时守约", (tags.getChildAt(0) as TextView).text)
            tags.getChildAt(0).performClick()
            rate.findViewById<View>(R.id.btn_sure).performClick()
            waitUntil("rated") { f.childFragmentManager.fragments.none { it is OrderEvaluationDialog } }
        }
        detail(order).use { screen ->
            val (f, text) = detailViews(screen.get())
            waitUntil("order again") { text(R.id.btnMain) == "再来一单" }
            startedIntents()
            f.requireView().findViewById<View>(R.id.btnMain).performClick()
            val again = startedIntents().single().getParcelableExtra<OrderInfo>("orderInfo")!!
            assertEquals("共进晚餐", again.items[0]!!.pro_name)
        }
    }

    /** O9: from the "selectUsers" link, his video order's applicants: picking one confirms her and offers the call now, which stops at its price (119), as "拨号" in its detail does; a date order's reserve list asks a non-VIP to buy VIP. */
    @Test
    fun o9_pickApplicants() {
        val (her, hers) = Backend.registeredUser("13900000331", 2, "Oriel")
        val me = Backend.storedSession("13900000330", 1, "Orrin")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val video = Regex("\"data\":\"(\\d+)\"").find(Backend.api("/v1/room/videoplace", "access-token=${UserUtil.getToken()}&address=Beijing&reward_price=40&anonymous=0"))!!.groupValues[1]
        val meet = publishAs(me, UserUtil.getToken(), number = 2)
        for (order in listOf(video, meet)) Backend.api("/v1/room/acceptorder", "access-token=$hers&order_id=$order")
        mainScreen().use { main ->
            fun pick(order: String, proType: Int, then: (ChoseQueenActivity) -> Unit) {
                startedIntents()
                XUtils.dealUrlJump(main.get(), "{\"type\":\"selectUsers\",\"id\":\"$order\",\"proType\":$proType}")
                Robolectric.buildActivity(ChoseQueenActivity::class.java, startedIntents().single()).setup().use { screen ->
                    val list = screen.get().findViewById<RecyclerView>(R.id.recyclerView)
                    waitUntil("her application") { frames(); laidOut(list).findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.name)?.text == "Oriel" }
                    settle()  // the list loads twice at first: a later answer would drop her pick
                    list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
                    then(screen.get())
                }
            }
            pick(video, 1) { screen ->
                screen.findViewById<View>(R.id.btnSubmit).performClick()
                prompt(screen, "立即与心仪的女生视频通话？").findViewById<View>(R.id.btn_sure).performClick()
                prompt(screen, "视频通话每分钟消费30")  // its coins, as the coin picture
                assertTrue(Backend.api("/v1/opencallback/tagorderongoing", "access-token=${UserUtil.getToken()}").contains(her))
            }
            pick(meet, 0) { screen ->
                screen.findViewById<View>(R.id.btnJoin).performClick()
                prompt(screen, "开通VIP即可加入备选")
            }
        }
        detail(video).use { screen ->  // the video date on: "拨号" calls her, up to the call's price
            val (f, text) = detailViews(screen.get())
            waitUntil("the call button") { text(R.id.btnMain) == "拨号" && text(R.id.status) == "进行中" }
            f.requireView().findViewById<View>(R.id.btnMain).performClick()
            prompt(screen.get(), "视频通话每分钟消费30")
        }
        for ((tel, nick) in listOf("13900000332" to "Ottavia", "13900000333" to "Odila")) Backend.api("/v1/room/acceptorder", "access-token=${Backend.registeredUser(tel, 2, nick).second}&order_id=$meet")
        detail(meet).use { screen ->  // three picked for two: the app's own prompt, and nothing sent
            val (f, _) = detailViews(screen.get())
            val list = f.requireView().findViewById<RecyclerView>(R.id.recyclerView)
            waitUntil("the applications") { frames(); laidOut(list).findViewHolderForAdapterPosition(3) != null }
            for (row in 1..3) list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
            f.requireView().findViewById<View>(R.id.btnSubmit).performClick()
            prompt(screen.get(), "你选择的对象人数为3，超过了需求人数2")
            settle()
            assertFalse(latestToastText() == "选择的人数超过了需求人数")  // the server's answer: none asked
        }
    }

    /** O10, O7: her new orders (the release button opens them on that tab): "抢单" signs her up for one man's order, "接单" accepts another's order for her, greeting him over IM and opening the chat; both then list as running. */
    @Test
    fun o10_newOrdersSignUpAndAccept() {
        val (open, opens) = Backend.registeredUser("13900000340", 1, "Oakley")
        val (asks, askss) = Backend.registeredUser("13900000341", 1, "Ogden")
        val me = Backend.storedSession("13900000342", 2, "Orsola")
        publishAs(open, opens)
        val forMe = publishAs(asks, askss, target = me)
        grantAll()
        val intent = mainScreen().use { main ->
            startedIntents()
            main.get().findViewById<BottomNavigationView>(R.id.navView).selectedItemId = R.id.navigation_null
            startedIntents().single { it.component?.className == OrderMainListActivity::class.java.name }
        }
        Robolectric.buildActivity(OrderMainListActivity::class.java, intent).setup().use { screen ->
            val pager = screen.get().findViewById<ViewPager2>(R.id.viewPagerOrderMain)
            waitUntil("the new orders tab") { pager.currentItem == 1 }
            fun rows(tab: Int) = screen.get().supportFragmentManager.findFragmentByTag("f$tab")?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.let { laidOut(it) }
            fun button(tab: Int, name: String) = rows(tab)?.let { list -> (0 until (list.adapter?.itemCount ?: 0)).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
                .firstOrNull { it.findViewById<TextView>(R.id.name)?.text == name }?.findViewById<TextView>(R.id.btnMain) }
            waitUntil("both orders") { frames(); button(1, "Oakley")?.text == "抢单" && button(1, "Ogden")?.text == "接单" }
            settle()  // each tab loads more than once at first
            button(1, "Oakley")!!.performClick()
            prompt(screen.get(), "报名成功，请耐心等待结果！").findViewById<View>(R.id.btn_sure).performClick()
            startedIntents()
            Thread.sleep(HookViewClickUtil.MIN_CLICK_DELAY_TIME + 10L)  // the list takes one tap a second
            button(1, "Ogden")!!.performClick()
            prompt(screen.get(), "接单成功！")
            assertEquals(TimChatActivity::class.java.name, startedIntents().single().component?.className)
            assertEquals("我已经接受了你的约会邀请，我会按时赴约，期待与你的约会哟！",
                (TIMManager.getInstance().getConversation(TIMConversationType.C2C, asks).lastMsg.getElement(0) as TIMTextElem).text)
            settle()
            pager.currentItem = 0
            waitUntil("both running") { frames(); button(0, "Oakley") != null && button(0, "Ogden") != null }
        }
        assertTrue(Backend.api("/v1/site/selectorder", "access-token=$askss&orderid=$forMe").contains("\"status\":2"))
    }

    /** F3: men's open orders show in her feed: "报名" signs her up, "取消" asks and withdraws; the place comes from the map search and opens the map; an anonymous order's poster can't be looked at. */
    @Test
    fun f3_signUpFromTheFeed() {
        val (him, his) = Backend.registeredUser("13900000350", 1, "Oswin")
        val order = publishAs(him, his)
        val (anon, anons) = Backend.registeredUser("13900000351", 1, "Ozzie")
        Backend.server.user("13900000351").coins = 100
        Backend.api("/v1/site/buyvipmember", "access-token=$anons&vip_id=1&pay_sign=${MD5.getStringMD5("noPassword$anon")}")
        publishAs(anon, anons, anonymous = 1)  // a VIP's: nothing to prepay
        val me = Backend.storedSession("13900000352", 2, "Octavia")
        grantAll()
        mainScreen().use { main ->
            val activity = main.get()
            activity.findViewById<BottomNavigationView>(R.id.navView).selectedItemId = R.id.navigation_find
            val find = activity.fragments[1] as FindFragment
            fun row(name: String): View? = find.childFragmentManager.fragments.mapNotNull { it.view?.findViewById<RecyclerView>(R.id.recyclerView) }
                .firstNotNullOfOrNull { list -> (list.adapter as? FindSubListAdapter)?.data?.indexOfFirst { it.nickname == name && it.dt_type == 3 }
                    ?.takeIf { it >= 0 }?.let { laidOut(list).findViewHolderForAdapterPosition(it)?.itemView } }
            fun flirt(name: String) = row(name)?.findViewById<TextView>(R.id.btnFlirt)
            waitUntil("the order posts") { frames(); flirt("Oswin")?.text == "报名" && row("Ozzie") != null }
            settle()  // the feed loads three times at first: a later answer would put back the row as it was before she signed up
            flirt("Oswin")!!.performClick()
            prompt(activity, "报名成功，请耐心等待结果！").findViewById<View>(R.id.btn_sure).performClick()
            waitUntil("signed up") { frames(); flirt("Oswin")?.text == "取消" }
            assertTrue(Backend.api("/v1/room/applylist", "access-token=$his&order_id=$order").contains("\"uid\":\"$me\""))
            Thread.sleep(1_100)  // a row takes one tap a second
            flirt("Oswin")!!.performClick()
            prompt(activity, "确定要取消报名吗？").findViewById<View>(R.id.btn_sure).performClick()
            waitUntil("withdrawn") { frames(); flirt("Oswin")?.text == "报名" }
            assertTrue(Backend.api("/v1/room/applylist", "access-token=$his&order_id=$order").contains("\"data_all\":[]"))

            val place = { row("Oswin")?.findViewById<TextView>(R.id.address) }
            waitUntil("the place") { frames(); place()?.text?.startsWith("全聚德(前门店)") == true }
            startedIntents()
            place()!!.performClick()
            assertEquals(listOf(MapPickerActivity::class.java.name), startedIntents().map { it.component?.className })
            row("Ozzie")!!.findViewById<View>(R.id.head).performClick()
            assertEquals("不能查看匿名用户信息！", latestToastText())
        }
    }

    /** F3: men's open orders show in her feed: "报名" signs her up, "取消" asks and withdraws; the place comes from the map search and opens the map; an anonymous order's poster can't be looked at. */
    /** S11, O10: his date two hours ahead runs the main screen's order float (hh:mm to go); "newOrder" marks it; a tap opens the order centre; the Me tab's "my orders" list it under "进行中" with the chat button, and so does the running-dates link. */
    @Test
    fun s11_orderFloatAndMyOrders() {
        val me = Backend.storedSession("13900000360", 1, "Ottokar")
        date(me, "13900000361", "Odette", startIn = 7_200_000)
        mainScreen().use { main ->
            val activity = main.get()
            shown(activity)
            val float = activity.findViewById<MainOrderFloatView>(R.id.floatBtn)
            waitUntil("the countdown") { frames(); float.isShown && float.text.matches(Regex("01:5\\d")) }
            LiveDataBus.get("newOrder", OrderChangeBean::class.java).post(OrderChangeBean("created", "", ""))
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(R.drawable.app_order_float_n, shadowOf(float.background).createdFromResId)
            startedIntents()
            val at = SystemClock.uptimeMillis()
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) float.dispatchTouchEvent(MotionEvent.obtain(at, at, action, 5f, 5f, 0))
            assertEquals(listOf(OrderMainListActivity::class.java.name), startedIntents().map { it.component?.className })

            activity.findViewById<BottomNavigationView>(R.id.navView).selectedItemId = R.id.navigation_user
            activity.fragments[3].requireView().findViewById<View>(R.id.myOrder).performClick()
            Robolectric.buildActivity(OrderListActivity::class.java, startedIntents().single()).setup().use { screen ->
                screen.get().findViewById<ViewPager2>(R.id.viewPager).currentItem = 2  // 进行中
                val rows = { screen.get().supportFragmentManager.findFragmentByTag("f2")?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.let { laidOut(it) } }
                waitUntil("the date") { frames(); rows()?.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.btnMain)?.text == "聊天" }
                assertEquals("Odette", rows()!!.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.name).text)
            }
            XUtils.dealUrlJump(activity, "{\"type\":\"ordering\"}")
            Robolectric.buildActivity(OrderRunListActivity::class.java, startedIntents().single()).setup().use { screen ->
                val rows = screen.get().findViewById<RecyclerView>(R.id.recyclerView)
                waitUntil("the running date") { frames(); laidOut(rows).findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.name)?.text == "Odette" }
                assertEquals("正在进行的约会", screen.get().findViewById<Toolbar>(R.id.toolbar).title)
            }
        }
    }

    /** O12: from an order's detail, "举报": a reason, a text and a photo (uploaded to the OSS store) go to the server. */
    @Test
    fun o12_reportAnOrder() {
        val (him, his) = Backend.registeredUser("13900000370", 1, "Odell")
        val order = publishAs(him, his)
        Backend.storedSession("13900000371", 2, "Ondine")
        grantAll()
        val report = detail(order).use { screen ->
            val (f, text) = detailViews(screen.get())
            waitUntil("the order") { text(R.id.tv_sender_name) == "Odell" }
            startedIntents()
            f.requireView().findViewById<View>(R.id.orderReport).performClick()
            startedIntents().single()
        }
        assertEquals("2", report.getStringExtra("reportType"))
        Robolectric.buildActivity(OrderReportActivity::class.java, report).setup().use { screen ->
            val activity = screen.get()
            activity.findViewById<View>(R.id.report1).performClick()
            activity.findViewById<EditText>(R.id.textEdit).setText("He asked for money first")
            val images = activity.findViewById<ViewGroup>(R.id.imageLayout)
            images.getChildAt(images.childCount - 1).performClick()
            shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                pictureResult(File(activity.cacheDir, "report.png")))
            activity.findViewById<View>(R.id.btnReportSubmit).performClick()
            waitUntil("sent") { latestToastText() == "举报提交成功，客服正在受理!" }
            assertTrue(activity.isFinishing)
        }
    }

    /** O14: his date's detail: her row opens her profile, calls her (her number from the server, then the dialer) and chats with her; the service button chats with customer service. */
    @Test
    fun o14_callAndChatFromTheDetail() {
        val me = Backend.storedSession("13900000380", 1, "Orlando")
        val order = date(me, "13900000381", "Ottilie", startIn = 86_400_000)
        grantAll()
        detail(order).use { screen ->
            val (f, _) = detailViews(screen.get())
            val list = f.requireView().findViewById<RecyclerView>(R.id.recyclerView)
            val row = { laidOut(list).findViewHolderForAdapterPosition(1)?.itemView }
            waitUntil("her row") { frames(); row()?.findViewById<TextView>(R.id.name)?.text == "Ottilie" }
            startedIntents()
            row()!!.findViewById<View>(R.id.head).performClick()
            assertEquals(UserDetailActivity::class.java.name, startedIntents().single().component?.className)
            row()!!.findViewById<View>(R.id.btnCall).performClick()
            prompt(screen.get(), "拨打电话？").run {
                assertEquals("13900000381", findViewById<TextView>(R.id.btn_sure).text.toString())
                findViewById<View>(R.id.btn_sure).performClick()
            }
            assertEquals("tel:13900000381", startedIntents().single { it.action == Intent.ACTION_DIAL }.data.toString())
            Thread.sleep(HookViewClickUtil.MIN_CLICK_DELAY_TIME + 10L)
            row()!!.findViewById<View>(R.id.btnMessage).performClick()
            waitUntil("her chat") { startedIntents().any { it.component?.className == TimChatActivity::class.java.name } }
            f.requireView().findViewById<View>(R.id.btnSer).performClick()
            waitUntil("the service chat") { startedIntents().any { it.component?.className == TimChatActivity::class.java.name } }
        }
    }

    /** O13: her order centre's "how to earn": the checklist from her profile; the contact dialog shows her social price, sets another one (the server's choices) and her WeChat, which the checklist then counts. */
    @Test
    fun o13_howToEarnAndSocialPrice() {
        Backend.storedSession("13900000390", 2, "Oprah")
        grantAll()
        val centre = mainScreen().use { main ->
            startedIntents()
            main.get().findViewById<BottomNavigationView>(R.id.navView).selectedItemId = R.id.navigation_null
            startedIntents().single { it.component?.className == OrderMainListActivity::class.java.name }
        }
        val money = Robolectric.buildActivity(OrderMainListActivity::class.java, centre).setup().use { screen ->
            startedIntents()
            screen.get().findViewById<View>(R.id.orderMakeMoney).performClick()
            startedIntents().single()
        }
        Robolectric.buildActivity(OrderMoneyActivity::class.java, money).setup().use { screen ->
            val activity = screen.get()
            waitUntil("the checklist") { frames(); activity.findViewById<TextView>(R.id.socialTips) != null }
            activity.findViewById<View>(R.id.btnSocial).performClick()
            val contact = dialog<OrderWeChatQQDialog>(activity.supportFragmentManager).requireView()
            waitUntil("her price") { frames(); contact.findViewById<TextView>(R.id.socialMoney).text.toString() == "20金币" }  // the server's default
            settle()
            contact.findViewById<View>(R.id.socialLinear).performClick()
            val prices = dialog<OrderSocialDialog>(dialog<OrderWeChatQQDialog>(activity.supportFragmentManager).childFragmentManager).requireView()
            assertEquals("50金币", prices.findViewById<TextView>(R.id.goldthree).text.toString())
            prices.findViewById<View>(R.id.goldthree).performClick()
            prices.findViewById<View>(R.id.socialSaveBtn).performClick()
            waitUntil("the new price") { frames(); contact.findViewById<TextView>(R.id.socialMoney).text.toString() == "50金币" }
            contact.findViewById<EditText>(R.id.editWeChat).setText("oprah_wx")
            contact.findViewById<View>(R.id.btnSuccess).performClick()
            waitUntil("saved") { frames(); activity.supportFragmentManager.fragments.none { it is OrderWeChatQQDialog } }
            assertTrue(Backend.api("/v1/opencallback/openuserdateil", "access-token=${UserUtil.getToken()}").let {
                it.contains("\"social_money\":50") && it.contains("\"my_wechat\":\"oprah_wx\"") })
            screen.pause().stop().restart().start().resume()  // back on the checklist: contacts added
            waitUntil("the contact step done") { frames(); activity.findViewById<TextView>(R.id.socialTips).text == "(已添加)" }
        }
    }

    /** The main screen's release button (a man's): the intent of the order themes screen it opens, once the themes loaded. */
    private fun releaseButton(): Intent = mainScreen().use { main ->
        val activity = main.get()
        waitUntil("the themes") { activity.mViewModel.themeList.value != null }
        startedIntents()
        activity.findViewById<BottomNavigationView>(R.id.navView).selectedItemId = R.id.navigation_null
        startedIntents().single { it.component?.className == CreateOrderActivity::class.java.name }
    }

    /** A date order of the stored session's user [uid] through the API, as his phone sends it (themes "[ob_id, ...]"), a day from now: its id. */
    private fun publish(uid: String, items: String, number: Int, poi: String = "B0004", vip: Boolean = false): String {
        val start = System.currentTimeMillis() / 1800_000 * 1800_000 + 86_400_000
        val answer = Backend.api("/v1/room/placeorder", "access-token=${UserUtil.getToken()}&item=${java.net.URLEncoder.encode(items, "UTF-8")}" +
            "&poiId=$poi&start_time=$start&end_time=${start + 7_200_000}&duration=120&number=$number&demand=0&anonymous=0&star_level=1" +
            if (vip) "" else "&pay_sign=${MD5.getStringMD5("noPassword$uid")}")
        check("\"code\":1" in answer) { answer }
        return Regex("\"pay_success\":(\\d+)").find(answer)!!.groupValues[1]
    }

    /** A date order (themes "[ob_id, ...]", place B0004, a day from now) that a man publishes through the API and pays: its id. */
    private fun publishAs(uid: String, token: String, items: String = "[3, null, null]", number: Int = 1, startIn: Long = 86_400_000, target: String = "", anonymous: Int = 0): String {
        val start = (System.currentTimeMillis() + startIn) / 1000 * 1000
        val answer = Backend.api("/v1/room/placeorder", "access-token=$token&item=${java.net.URLEncoder.encode(items, "UTF-8")}&object_uid=$target" +
            "&poiId=B0004&start_time=$start&end_time=${start + 7_200_000}&duration=120&number=$number&demand=0&anonymous=$anonymous&star_level=1" +
            "&pay_sign=${MD5.getStringMD5("noPassword$uid")}")
        Regex("\"order_no\":\"([^\"]+)\"").find(answer)?.let { Backend.server.paid(it.groupValues[1]) }
        return Regex("\"pay_success\":(\\d+)").find(answer)!!.groupValues[1]
    }

    /** The order's detail as OrderDetailActivity.start opens it (from a list row), once its loads (several at first) are answered. */
    private fun detail(order: String) = Robolectric.buildActivity(OrderDetailActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity::class.java).putExtra("orderId", order)).setup().also { shown(it.get()); settle() }

    /** Tells the activity's views that its window shows, as a phone does (the host's windows stay "not visible", and countdowns wait for it). */
    private fun shown(activity: Activity) = activity.window.decorView.dispatchWindowVisibilityChanged(View.VISIBLE)

    /** The detail's fragment and the text of one of its views (the header's too, once laid out) while it shows ("" while hidden: the layout's buttons read "聊天" and "取消" before any order). */
    private fun detailViews(activity: FragmentActivity): Pair<OrderDetailFragment, (Int) -> String> {
        shadowOf(Looper.getMainLooper()).idle()
        val f = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments.first() as OrderDetailFragment
        return f to { id -> frames(); laidOut(f.requireView().findViewById(R.id.recyclerView)); f.requireView().findViewById<TextView>(id)?.takeIf { it.visibility == View.VISIBLE }?.text?.toString() ?: "" }
    }

    /** A date of the stored session's man [me] with a woman (registered here): she signed up, he picked her and paid; startIn ms from now. */
    private fun date(me: String, tel: String, nick: String, startIn: Long): String {
        val (her, hers) = Backend.registeredUser(tel, 2, nick)
        val order = publishAs(me, UserUtil.getToken(), startIn = startIn)
        Backend.api("/v1/room/acceptorder", "access-token=$hers&order_id=$order")
        Backend.server.paid(Regex("\"order_no\":\"([^\"]+)\"").find(Backend.api("/v1/room/confirmorder",
            "access-token=${UserUtil.getToken()}&order_id=$order&confirm_uid=$her,&pay_sign=${MD5.getStringMD5("noPassword$me")}"))!!.groupValues[1])
        if (startIn < 5_000) Thread.sleep(startIn + 1_000)  // the server's clock (seconds) past its start
        return order
    }

    /** The latest alert (DialogUtil's) once it shows text. */
    private fun prompt(activity: FragmentActivity, text: String): View {
        val view = { activity.supportFragmentManager.fragments.filterIsInstance<ComToastDialog>().lastOrNull()?.view }
        waitUntil("\"$text\"") { view()?.findViewById<TextView>(R.id.content)?.text?.toString()?.contains(text) == true }
        return view()!!
    }

    /** The nav host of the order detail. */
    private fun dialogHost(activity: FragmentActivity): Fragment {
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
    }

    private fun meetForm(activity: FragmentActivity): CreateOrderMeetFragment {
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.findFragmentById(R.id.nav_main_fragment)!!.childFragmentManager.fragments.first() as CreateOrderMeetFragment
    }

    private inline fun <reified T : Fragment> dialog(fragments: FragmentManager): T {
        shadowOf(Looper.getMainLooper()).idle()
        return fragments.fragments.filterIsInstance<T>().last()
    }

    private fun laidOut(list: RecyclerView) = list.apply { measure(0, 0); layout(0, 0, 1080, 4000) }

    private fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    /** The intents of the activities started since the last call. */
    private fun startedIntents() = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.toList()
}
