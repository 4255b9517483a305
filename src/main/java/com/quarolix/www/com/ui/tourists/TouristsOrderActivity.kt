/*
 * Shows a guest's order list, where every tap only asks the user to log in. Pull-to-refresh asks
 * the ViewModel for page one; the myOrder observer stores the expiry settings and fills the
 * adapter. The adapter draws each order as an in-person (type 0) or video (type 1) card. A shared
 * pass sets the user header, status label, buttons and a per-row countdown from the order's status
 * and timestamps. Item and button clicks all open the login prompt, which posts a "finishTourists"
 * bus event before closing and opening login.
 */
package com.quarolix.www.com.ui.tourists

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.amap.api.maps2d.AMapUtils
import com.amap.api.maps2d.model.LatLng
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.card.MaterialCardView
import com.quarolix.base.BaseApplication
import com.quarolix.base.bean.order.OrderInfo
import com.quarolix.base.bus.LiveDataBus
import com.quarolix.base.glide.GlideApp
import com.quarolix.base.glide.GlideUtils
import com.quarolix.base.mv.mvvm.MvvmActivity
import com.quarolix.base.skin.SkinManager
import com.quarolix.base.utils.AmapUtils
import com.quarolix.base.utils.DialogUtil
import com.quarolix.base.utils.JumpUtil
import com.quarolix.base.utils.TimeUtil
import com.quarolix.www.com.R
import kotlinx.android.synthetic.main.tourists_activity_order.*

/**
 * 游客订单列表页
 */
class TouristsOrderActivity : MvvmActivity<TouristsViewModel>() {
    private var outSignTime = 0
    // Stored from each list response by the observer and added to created_at (seconds) to get the
    // expiry; for example, created_at 1000 and outDate 600 give an expiry of 1,600,000 ms. It is 0
    // until the first response arrives.
    private var outDate = 0 // 订单失效时长（秒）
    private lateinit var mAdapter: BaseQuickAdapter<OrderInfo, BaseViewHolder>
    // The observer reads this to choose between replacing the list (page 1) and appending to it.
    private var page = 1//翻页页码
    override fun initEventAndData() {
        toolbar.setNavigationOnClickListener { finish() }//返回
        refreshLayout.setBackgroundColor(Color.parseColor("#fff3f4f6"))
        refreshLayout.setOnRefreshListener {
            page = 1
            mViewModel.getOrderList(page, 0)
        }
        // Load-more requests no page; it only ends the loading state after a 1000 ms delay.
        refreshLayout.setOnLoadMoreListener { it.finishLoadMore(1000, true, true) }
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Each OrderInfo's item type picks the layout: 0 is the in-person card and 1 is the video
        // card.
        val adapter = object : BaseMultiItemQuickAdapter<OrderInfo, BaseViewHolder>() {
            init {
                addItemType(0, R.layout.order_item_order_list_meet)
                addItemType(1, R.layout.order_item_order_list_video)
            }

            override fun convert(helper: BaseViewHolder, item: OrderInfo) {
                // The shared status and header setup runs before the type-specific fields; isMeet
                // is true only for type 0 rows.
                setComView(helper, item, helper.itemViewType == 0)
                when (helper.itemViewType) {
                    0 -> {
                        setMeetView(helper, item)
                    }
                    1 -> {
                        setVideoView(helper, item)
                    }
                }
            }

            /**
             * 公共代码
             */
            private fun setComView(helper: BaseViewHolder, item: OrderInfo, isMeet: Boolean) {
                val cardView = helper.getView<MaterialCardView>(R.id.cardView)
                val orderTime = helper.getView<Chronometer>(R.id.orderTime)
                cardView.setCardBackgroundColor(Color.parseColor("#f5f5f5"))
                // Anonymous orders show a placeholder avatar, hide the credit and sex views, and
                // build the name from sex_type: 1 gives "女" (female), and any other value gives
                // "男" (male).
                if (item.anonymous == 1) {
                    GlideApp.with(this@TouristsOrderActivity)
                        .load(R.drawable.anonymous)
                        .into(helper.getView<ImageView>(R.id.head))
                    helper.setVisible(R.id.creditBg, false)
                    helper.setVisible(R.id.credit, false)
                    helper.setVisible(R.id.sexFlag, false)
                    val sex = if (item.sex_type == 1) "女" else "男"
                    val str =
                        String.format("一位不愿透露身份的%s生", *arrayOf(sex))
                    helper.setText(R.id.name, str)
                } else {
                    // For named orders only the first entry of user_all is shown; a null or empty
                    // list leaves the header views untouched.
                    item.user_all?.let {
                        if (it.isNotEmpty()) {
                            val targetUser = it[0]
                            setTargetUser(targetUser, helper)
                        }
                    }
                }
                // Status 1 means pending. It counts as expired when the server sets out_time to 1
                // or when created_at+outDate seconds, converted to ms, is already past.
                if (item.status == 1) {
                    if (item.out_time == 1 ||
                        (item.created_at + outDate) * 1000 <= System.currentTimeMillis()
                    ) {//已失效
                        orderTime.visibility = View.INVISIBLE
                        helper.setVisible(R.id.status, true)
                        helper.setText(R.id.status, "已失效")
                        helper.setVisible(R.id.btnCancel, false)//隐藏取消按钮
                        helper.setVisible(R.id.btnMain, false)//隐藏主按钮
                    } else {
                        helper.setVisible(R.id.status, false)
                        setChronometer(helper, (item.created_at + outDate) * 1000, "失效")
                        helper.setVisible(R.id.btnCancel, true)//显示取消按钮
                        // Type 1 orders show sign-up and cancel. For other types, is_apply 0 shows
                        // only sign-up, and any other value shows only cancel.
                        if (item.types == 1) {
                            helper.setVisible(R.id.btnMain, true)//显示主按钮
                            helper.setText(R.id.btnMain, "报名")
                        } else {
                            if (item.is_apply == 0) {
                                helper.setVisible(R.id.btnCancel, false)
                                helper.setVisible(R.id.btnMain, true)//显示主按钮
                                helper.setText(R.id.btnMain, "报名")
                            } else {
                                helper.setVisible(R.id.btnCancel, true)
                                helper.setGone(R.id.btnMain, true)
                            }
                        }
                    }
                } else if (item.status == 2) {
                    helper.setVisible(R.id.btnMain, true)
                    val currentTimeMillis = System.currentTimeMillis()
                    // 乐见
                    if (isMeet) {
                        // In-person orders have three phases. After end_time the row shows "ended"
                        // and "done". Between start and end it counts down to the end with "chat".
                        // Before start it counts down to the start with cancel still available.
                        if (currentTimeMillis > item.end_time) {
                            orderTime.visibility = View.INVISIBLE
                            helper.setVisible(R.id.status, true)
                            helper.setText(R.id.status, "已结束")
                            helper.setVisible(R.id.btnCancel, false)//隐藏取消按钮
                            helper.setText(R.id.btnMain, "完成")
                        } else if (currentTimeMillis > item.start_time) {
                            setChronometer(helper, item.end_time, "结束")
                            helper.setVisible(R.id.status, false)
                            helper.setVisible(R.id.btnCancel, false)//隐藏取消按钮
                            helper.setText(R.id.btnMain, "聊天")
                        } else {
                            setChronometer(helper, item.start_time, "开始")
                            helper.setVisible(R.id.status, false)
                            helper.setVisible(R.id.btnCancel, true)//显示取消按钮
                            helper.setText(R.id.btnMain, "聊天")
                        }
                    } else {
                        // Accepted video orders have no countdown; they show "in progress", a
                        // cancel button and a "dial" button.
                        orderTime.visibility = View.INVISIBLE
                        helper.setVisible(R.id.status, true)
                        helper.setText(R.id.status, "进行中")
                        helper.setVisible(R.id.btnCancel, true)
                        helper.setText(R.id.btnMain, "拨号")
                    }
                } else if (item.status == 3) {
                    orderTime.visibility = View.INVISIBLE
                    helper.setVisible(R.id.status, true)
                    helper.setText(R.id.status, "已取消")
                    helper.setVisible(R.id.btnCancel, false)//隐藏取消按钮
                    helper.setVisible(R.id.btnMain, false)//隐藏主按钮
                } else if (item.status == 4) {
                    orderTime.visibility = View.INVISIBLE
                    helper.setVisible(R.id.status, true)
                    helper.setText(R.id.status, "已完成")
                    helper.setVisible(R.id.btnCancel, false)//隐藏取消按钮
                    if (item.is_eva == 0) {
                        helper.setVisible(R.id.btnMain, true)
                        helper.setText(R.id.btnMain, "评价")
                    } else {
                        helper.setVisible(R.id.btnMain, false)
                    }
                }
            }


            /**
             * 视频代码
             */
            private fun setVideoView(helper: BaseViewHolder, item: OrderInfo) {
                // The topic text is item.item's toString with the brackets removed, so a list [a,
                // b] shows as "主题：a, b".
                helper.setText(
                    R.id.themes, "主题：${
                        item.item.toString().replace("[", "").replace("]", "")
                    }"
                )
                val reward_price = item.reward_price
                // The price span is written only when reward_price is non-null.
                if (reward_price != null) {
                    SpanUtils.with(helper.getView<TextView>(R.id.price))
                        .append("打赏：")
                        .append(reward_price)
                        .append(" ").appendImage(R.drawable.base_ic_x_coin_ss, 2)
                        .append("/分钟")
                        .create()
                }
            }

            /**
             * 线下代码
             */
            @SuppressLint("SetTextI18n")
            private fun setMeetView(helper: BaseViewHolder, item: OrderInfo) {
                helper.setText(
                    R.id.themes, "主题：${
                        item.item.toString().replace("[", "").replace("]", "")
                    }"
                )
                // The POI lookup is asynchronous, so the holder may have been rebound to another
                // order by the time it returns. The check compares the order now at the holder's
                // position (after subtracting the header count) by identity and drops stale
                // results.
                AmapUtils.poiSearchById(this@TouristsOrderActivity, item.poiid) {
                    if (data.getOrNull(helper.adapterPosition - headerLayoutCount) !== item) {
                        return@poiSearchById
                    }
                    // This is a straight-line distance from the user's last known location. Values
                    // strictly over 1000 m are truncated to whole km, so 1500 m shows "1km" and
                    // 1000 m shows "1000m". With no location the row shows "距离未知" (distance
                    // unknown).
                    val distance = if (BaseApplication.locationArea != null) {
                        val meters =
                            AMapUtils.calculateLineDistance(
                                LatLng(it.enter.latitude, it.enter.longitude),
                                LatLng(
                                    BaseApplication.locationArea.latitude,
                                    BaseApplication.locationArea.longitude
                                )
                            )
                        if (meters > 1000) {
                            " 距你${(meters / 1000).toInt()}km"
                        } else {
                            " 距你${(meters).toInt()}m"
                        }
                    } else {
                        " 距离未知"
                    }
                    SpanUtils.with(helper.getView<TextView>(R.id.address))
                        .append("地点：")
                        .setForegroundColor(SkinManager.getInstance().getColor(R.color.text_black))
                        .append(it.title)
                        .append(distance)
                        .create()
                    // The POI result is kept on the address view as its tag.
                    helper.getView<TextView>(R.id.address).tag = it
                }
                SpanUtils.with(helper.getView<TextView>(R.id.time))
                    .append("时间：")
                    .setForegroundColor(SkinManager.getInstance().getColor(R.color.text_black))
                    .append(TimeUtil.getDayStr(item.start_time, item.end_time, item.duration))
                    .create()


                val spanUtils = SpanUtils.with(helper.getView<TextView>(R.id.number))
                    .append("人数：")
                    .setForegroundColor(SkinManager.getInstance().getColor(R.color.text_black))
                    .append("需要${item.number}位女生")
                // When demand is 1, a note that ceremonial drinking is required is appended in a
                // smaller size.
                if (item.demand == 1) {
                    spanUtils.append("(需礼仪性饮酒）").setFontSize(13, true)
                }
                spanUtils.create()
                // In-person rows show the reward as plain text in yuan per person, unlike the
                // coin-per-minute span on video rows.
                helper.setText(R.id.price, "打赏：${item.reward_price}元/人")
            }
        }

        // These child views must be registered here, or their taps would never reach the
        // child-click listener below.
        adapter.addChildClickViewIds(R.id.btnCancel, R.id.btnMain, R.id.address)
        recyclerView.setAdapter(adapter)
        adapter.setEmptyView(R.layout.base_empty_list)
        adapter.emptyLayout?.findViewById<TextView>(R.id.emptyHint)?.text = "没有订单，去发布吧"
        // Row taps and button taps both lead only to the login prompt.
        adapter.setOnItemClickListener { _, _, _ -> toLogin() }
        adapter.setOnItemChildClickListener { _, _, _ -> toLogin() }
        mAdapter = adapter
        // The observer also runs for a null result; in that case the data is left unchanged but
        // the refresh or load indicator is still closed.
        mViewModel.myOrder.observe(this , Observer {
            it?.let {
                outDate = it.out_date
                outSignTime = it.out_sign_time
                if (page == 1) {
                    mAdapter.setNewData(it.orderList)
                } else {
                    it.orderList?.let { it1 -> mAdapter.addData(it1) }
                }
            }
            if (refreshLayout.isLoading) {
                refreshLayout.finishLoadMore()
            } else {
                refreshLayout.finishRefresh()
            }
        })
        // This fires the refresh listener above, which loads the first page.
        refreshLayout.autoRefresh()
    }

    /**
     * 设置倒计时
     *
     * @param listener 倒计时停止监听
     */
    private fun setChronometer(
        helper: BaseViewHolder,
        startTime: Long,
        es: String,
        listener: Chronometer.OnChronometerTickListener? = object : Chronometer.OnChronometerTickListener {
            override fun onChronometerTick(chronometer: Chronometer) {
                if (recyclerView.isComputingLayout) {
                    recyclerView.post {
                        mAdapter.notifyItemChanged(helper.adapterPosition)
                    }
                } else {
                    mAdapter.notifyItemChanged(helper.adapterPosition)
                }
            }
        }
    ) {
        // A recycled holder may still have a chronometer running from its previous row, so it is
        // stopped and its tick listener replaced before restarting.
        val view = helper.getView<Chronometer>(R.id.orderTime)
        view.stop()
        view.visibility = View.VISIBLE
        // startTime is the target moment in ms. The remaining seconds are computed once and then
        // counted down by one on each tick, about once a second, so the first value shown is one
        // below the computed remainder.
        var time = (startTime - System.currentTimeMillis()) / 1000
        view.onChronometerTickListener = object : Chronometer.OnChronometerTickListener {
            override fun onChronometerTick(chronometer: Chronometer) {
                time--
                if (time <= 0) {
                    view.stop()
                    listener?.onChronometerTick(chronometer)
                    view.visibility = View.INVISIBLE
                } else {
                    // Hours are not wrapped at 24. For example, 3725 s left with es "失效" shows
                    // "01:02:05后失效", and 90000 s shows "25:00:00…".
                    val hour = time / 3600
                    val minute = time % 3600 / 60
                    val minute1 = time % 3600 % 60
                    val string = String.format(
                        "%s:%s:%s后%s", *arrayOf(
                            if (hour < 10) "0$hour" else hour.toString(),
                            if (minute < 10) "0$minute" else minute.toString(),
                            if (minute1 < 10) "0$minute1" else minute1.toString(),
                            es
                        )
                    )
                    chronometer.text = string
                }
            }
        }
        view.start()
    }

    /**
     * 设置订单显示对象
     */
    private fun setTargetUser(
        targetUser: OrderInfo.TargetUser,
        helper: BaseViewHolder
    ) {
        // The avatar is loaded by uid with header_version passed along.
        GlideUtils.loadHead(
            helper.getView(R.id.head),
            targetUser.uid,
            targetUser.header_version
        )
        helper.setText(R.id.name, targetUser.nickname)

        val sexFlag = helper.getView<TextView>(R.id.sexFlag)
        sexFlag.visibility = View.VISIBLE
        sexFlag.text = targetUser.age
        // The selected state marks sex 2, so the badge's drawable can style that case differently.
        sexFlag.isSelected = targetUser.sex == 2
        helper.setVisible(R.id.creditBg, false)
        helper.setVisible(R.id.credit, false)
        // The credit text is filled even though both credit views are hidden just above.
        helper.setText(R.id.credit, targetUser.experience)

    }

    override fun getLayout(): Int {
        return R.layout.tourists_activity_order;
    }

    // Called for every row and button tap on this screen.
    fun toLogin() {
        DialogUtil.showAlertDialog(
            this, "提示", "登陆后即可下一步操作！"
            , "去登陆", "取消",
            listener = DialogInterface.OnClickListener { p0, p1 ->
                p0.dismiss()
                // -1 is DialogInterface.BUTTON_POSITIVE. The "finishTourists" event is posted
                // before this screen finishes and login opens.
                if (p1 == -1) {
                    LiveDataBus.get("finishTourists").post(true)
                    finish()
                    JumpUtil.jumpLogin()
                }
            }
        )
    }

    companion object {
        /**
         * Opens this screen from any Context using an explicit intent with no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, TouristsOrderActivity::class.java))
        }
    }

    // Tells the MVVM base class which ViewModel type backs mViewModel.
    override fun getViewModelClass(): Class<TouristsViewModel> {
        return TouristsViewModel::class.java
    }
}
