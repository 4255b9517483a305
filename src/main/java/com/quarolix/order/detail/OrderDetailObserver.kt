/*
 * Redraws the order detail screen of the owning fragment each time a new OrderList is emitted.
 * onChanged stores the order info on the fragment and fills in the header, the theme and the
 * place, time and price lines, with separate layouts chosen by pro_type. It then fills the
 * applicant list, sets the status text, the countdown and the main, change and continue buttons by
 * status and by whether the viewer owns the order, and last recolors the buttons by which ones
 * stayed visible. Countdown ticks and POI lookups are handed to helper actions, and expired
 * countdowns refetch the order with this observer passed to OnOneCallback. The fragment's view
 * must exist whenever onChanged runs, since every view is looked up through requireView.
 */
package com.quarolix.order.detail

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.SpanUtils
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.request.RequestOptions
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.quarolix.base.bean.order.OrderList
import com.quarolix.base.glide.GlideApp
import com.quarolix.base.glide.GlideUtils
import com.quarolix.base.skin.SkinManager
import com.quarolix.base.utils.AmapUtils
import com.quarolix.base.utils.DialogUtil
import com.quarolix.base.utils.TimeUtil
import com.quarolix.base.utils.UserUtil
import com.quarolix.order.R

/**
 * myUid is compared with the order's user_uid to pick the owner or visitor view, multi is the
 * transformation applied to the top cover, and mySex drives the button choices where it is
 * compared with 1 or 2.
 */
class OrderDetailObserver(
    private val fragment: OrderDetailFragment,
    private val myUid: String,
    private val multi: MultiTransformation<Bitmap>,
    private val mySex: Int?
) : Observer<OrderList> {
    /**
     * Writes straight into the fragment's views and fields. When the emission has no orderInfo,
     * only the orderId refresh and the end of pull-to-refresh happen, and the rest of the screen
     * keeps its previous state.
     */
    override fun onChanged(it: OrderList) {
        // The intent's "orderId" extra wins. The fragment's current orderId is kept only when
        // there is no activity, no intent or no such extra.
        fragment.orderId = fragment.mActivity?.intent?.getStringExtra("orderId") ?: fragment.orderId
        // Ends a pull-to-refresh only while one is running, so a refresh the user started stops
        // once the new data arrives.
        if (fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).isRefreshing)
            fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                .finishRefresh()
        it.orderInfo?.let { orderInfo ->
            fragment.orderInfo = orderInfo
            // A viewer who owns the order never gets the anonymous header. For example, anonymous
            // 1 with myUid equal to user_uid gives false, and anonymous 1 with a different uid
            // gives true.
            fragment.anonymous =
                myUid != fragment.orderInfo.user_uid && fragment.orderInfo.anonymous == 1
            // Loads the first item's cover through the multi transformation. The items list needs
            // at least one entry, or indexing it throws.
            GlideApp.with(fragment.requireView().findViewById<ImageView>(R.id.top_bg))
                .load(fragment.orderInfo.items[0]?.pro_max_cover)
                .apply(RequestOptions.bitmapTransform(multi))
                .into(fragment.requireView().findViewById<ImageView>(R.id.top_bg))
            // Stores the cover URL under a keyed tag, separate from the plain view tag, so other
            // code can read back which cover this view shows.
            fragment.requireView().findViewById<ImageView>(R.id.top_bg).setTag(
                R.id.glide_tag_id,
                fragment.orderInfo.items[0]?.pro_max_cover
            )
            // Clears any tint left by an earlier VIP rendering. Only the vip_level branch below
            // sets it again, so anonymous and non-VIP senders show no tint.
            fragment.ivSenderHead.backgroundTintList = null
            // The anonymous header shows a fixed avatar and hides the sex and user-type badges.
            // INVISIBLE keeps their layout space, so the row does not shift.
            if (fragment.anonymous) {
                GlideApp.with(fragment.ivSenderHead)
                    .load(R.drawable.anonymous)
                    .into(fragment.ivSenderHead)
                fragment.sexFlag.visibility = View.INVISIBLE
                fragment.userType.visibility = View.INVISIBLE
                // The gender word comes from sender.sex. A value of 1 picks the male word, and any
                // other value, including a null sender, picks the female word.
                fragment.tvSenderName.text = String.format(
                    "一位不愿透露身份的%s生",
                    if (fragment.orderInfo.sender?.sex == 1) "男" else "女"
                )
            } else {
                // With a null sender nothing here runs, so the avatar, name and badges keep
                // whatever the previous emission set.
                fragment.orderInfo.sender?.also { sender ->
                    GlideUtils.loadHead(
                        fragment.ivSenderHead,
                        sender.uid,
                        sender.header_version
                    )
                    fragment.tvSenderName.text = sender.nickname
                    // The badge shows the age text. Its selected state is true only for sex 2,
                    // which lets a state-based background tell the two apart.
                    fragment.sexFlag.text = sender.age
                    fragment.sexFlag.isSelected = sender.sex == 2
                    // server_level is tested before vip_level. A sender with both levels takes
                    // only the server branch and gets no avatar tint.
                    when {
                        sender.server_level > 0 -> {
                            fragment.userType.setImageResource(
                                when (sender.server_level) {
                                    2 -> R.drawable.user_type2_2
                                    3 -> R.drawable.user_type2_3
                                    else -> R.drawable.user_type2_1
                                }
                            )
                            fragment.userType.visibility = View.GONE
                        }
                        sender.vip_level > 0 -> {
                            // Tints the avatar background with a fixed color and shows the VIP
                            // badge icon.
                            fragment.ivSenderHead.backgroundTintList =
                                ColorStateList.valueOf(Color.parseColor("#F2BB34"))
                            fragment.userType.setImageResource(R.drawable.user_type1)
                            fragment.userType.visibility = View.VISIBLE
                        }
                        else -> fragment.userType.visibility = View.GONE
                    }
                }
            }
            // Removes every '[' and ']' from the string form of item. For example, a list that
            // prints as [a, b] becomes 主题：a, b. Brackets inside entries are removed as well.
            fragment.themeName.text =
                "主题：${
                    fragment.orderInfo.item.toString().replace("[", "").replace("]", "")
                }"
            // Set from the first item's pro_info only when it is non-null. In the pro_type 0
            // branch a non-empty pro_txt later overwrites it.
            fragment.orderInfo.items[0]?.pro_info?.also {
                fragment.themePro.text = it
            }

            // pro_type 0 shows the meeting layout, with place, time range, headcount and a
            // per-person reward. Any other value hides the place views and shows the publish time
            // and a per-minute reward.
            if (fragment.orderInfo.pro_type == 0) {
                fragment.meetGroup.visibility = View.VISIBLE
                // An already resolved poiItem is shown directly. Otherwise, a non-empty poiid
                // starts a search by id, and PoiSelectedAction gets the result later. With
                // neither, the address area keeps its previous content.
                if (fragment.orderInfo.poiItem == null) {
                    if (!fragment.orderInfo.poiid.isNullOrEmpty()) {
                        AmapUtils.poiSearchById(
                            fragment.mActivity,
                            fragment.orderInfo.poiid,
                            PoiSelectedAction(fragment)
                        )
                    }
                } else fragment.setPoiAddress(fragment.orderInfo.poiItem!!)

                // In SpanUtils a style setter applies to the text appended just before it. So only
                // the "时间：" label is colored text_black, and the time range that follows uses the
                // view's default color.
                SpanUtils.with(fragment.time)
                    .append("时间：")
                    .setForegroundColor(
                        SkinManager.getInstance().getColor(R.color.text_black)
                    )
                    .append(
                        TimeUtil.getDayStr(
                            fragment.orderInfo.start_time,
                            fragment.orderInfo.end_time,
                            fragment.orderInfo.duration
                        )
                    )
                    .create()
                // pro_txt replaces the text taken from pro_info only when it is non-empty.
                if (fragment.orderInfo.pro_txt?.isNotEmpty() == true)
                    fragment.themePro.text = fragment.orderInfo.pro_txt

                // The memo is shown only when the note has text. This branch does not hide it
                // otherwise; only the other pro_type branch does.
                if (fragment.orderInfo.address_note?.isNotEmpty() == true) {
                    fragment.orderInfo.address_note?.also {
                        fragment.address_memo.visibility = View.VISIBLE
                        fragment.address_memo.text = it
                    }
                }
                // Builds the headcount line from orderInfo.number. When demand is 1, a note is
                // appended at 13sp; setFontSize touches only that appended note.
                SpanUtils.with(fragment.number)
                    .append("人数：")
                    .setForegroundColor(
                        SkinManager.getInstance().getColor(R.color.text_black)
                    )
                    .append("需要${fragment.orderInfo.number}位女生")
                    .apply {
                        if (fragment.orderInfo.demand == 1)
                            append("(需礼仪性饮酒）").setFontSize(13, true)
                    }
                    .create()
                // Shows reward_price as a per-person amount in yuan.
                fragment.price.text = "打赏：${fragment.orderInfo.reward_price}元/人"
            } else {
                // Hides the meeting-only views, including the memo, so none of them carry over
                // from a pro_type 0 rendering.
                fragment.address_img.visibility = View.GONE
                fragment.meetGroup.visibility = View.GONE
                fragment.address_memo.visibility = View.GONE
                // The single-argument getDayStr formats only the start time, followed by the word
                // for "published".
                SpanUtils.with(fragment.time)
                    .append("时间：")
                    .setForegroundColor(
                        SkinManager.getInstance().getColor(R.color.text_black)
                    )
                    .append("${TimeUtil.getDayStr(fragment.orderInfo.start_time)} 发布")
                    .create()
                // The per-minute reward line is built only when reward_price is non-null.
                // Otherwise the price view keeps its earlier text.
                fragment.orderInfo.reward_price?.also { it ->
                    SpanUtils.with(fragment.price)
                        .append("打赏：").append(it)
                        .append(" ").appendImage(R.drawable.base_ic_x_coin_ss, 2)
                        .append("/分钟")
                        .create()
                }
            }
            //接单流程展示
            if (myUid == fragment.orderInfo.user_uid) {
                // Owner view of the applicant list. types 1 always lists user_all, whatever the
                // status, because it is tested first. Status 1 either fetches applicants or starts
                // the empty countdown, and any other status lists user_all.
                when {
                    fragment.orderInfo.types == 1 -> fragment.mAdapter.setNewData(fragment.orderInfo.user_all)
                    fragment.orderInfo.status == 1 -> {
                        // While the order is still open, the owner has no main action, so the
                        // button is hidden before the list is filled.
                        fragment.requireView().findViewById<TextView>(R.id.btnMain).visibility =
                            View.GONE
                        // With applicants, the list is fetched through the view model, using 1 and
                        // the current orderId, and ApplyListAction fills the adapter when the
                        // result arrives.
                        if (fragment.orderInfo.apply_count > 0) {
                            fragment.mViewModel?.getApplyList(
                                1,
                                fragment.orderId,
                                callBack = ApplyListAction(fragment)
                            )
                        } else {
                            // With no applicants, the empty view is a layout whose emptyHint is a
                            // Chronometer, used here as a countdown until the order is refetched.
                            fragment.mAdapter.setEmptyView(R.layout.order_detail_empty)
                            fragment.mAdapter.emptyLayout?.apply {
                                this.findViewById<Chronometer>(R.id.emptyHint).also { emptyHint ->
                                    var i = fragment.orderInfo.emptyTime ?: 300
                                    // Stops a chronometer that an earlier emission may have left
                                    // running in the same empty layout. The listener below
                                    // replaces its old one, so the count restarts from i.
                                    emptyHint.stop()
                                    var pinning = false
                                    emptyHint.setOnChronometerTickListener {
                                        if (i == 0) {
                                            emptyHint.stop()
                                            // Taken from the device clock in seconds and passed
                                            // with this observer to OnOneCallback for the
                                            // refetched order.
                                            val serverTime = (System.currentTimeMillis() / 1000)
                                            fragment.mViewModel?.getOrderInfo(
                                                fragment.orderId,
                                                OnOneCallback(
                                                    this@OrderDetailObserver,
                                                    serverTime
                                                )
                                            )
                                        } else if (!pinning) {
                                            // Pins the displayed elapsed time at one second. The
                                            // real countdown lives only in i. setBase ticks at
                                            // once; pinning keeps that tick from counting.
                                            pinning = true
                                            emptyHint.base = SystemClock.elapsedRealtime() - 1000
                                            pinning = false
                                            i -= 1
                                        }
                                    }
                                    // Started only after the listener is attached, so no tick is
                                    // missed.
                                    emptyHint.start()
                                }
                            }
                        }
                    }
                    else -> {
                        // For statuses other than 1, the owner sees the participants in user_all.
                        fragment.mAdapter.setNewData(fragment.orderInfo.user_all)
                    }
                }
            } else {
                // A visitor always sees user_all. An empty list falls back to base_empty_list,
                // which shows a count of applicants instead of the list.
                fragment.mAdapter.setNewData(fragment.orderInfo.user_all)
                fragment.mAdapter.setEmptyView(R.layout.base_empty_list)
                fragment.mAdapter.emptyLayout?.apply {
                    // Top padding is in pixels. WRAP_CONTENT stops the empty view from filling the
                    // whole list area.
                    setPadding(0, 40, 0, 0)
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    // The nullable lookup skips the text when this layout has no emptyHint. For
                    // example, apply_count 0 gives the "no one has signed up yet" text, and 5
                    // gives 已有5人报名.
                    findViewById<TextView?>(R.id.emptyHint)?.text =
                        if (fragment.orderInfo.apply_count == 0)
                            "暂时无人报名"
                        else "已有${fragment.orderInfo.apply_count}人报名"
                }
            }
            //按钮状态展示
            //btnContinue隐藏
            fragment.requireView().findViewById<TextView>(R.id.btnContinue).visibility =
                View.GONE
            //订单已被取消或被抢走
            if (fragment.orderInfo.status != 1 && (myUid != fragment.orderInfo!!.user_uid)) {
                // For a visitor, only an order that has left status 1 with no participants listed
                // shows the dialog. Status 3 gives the cancelled message, and any other status the
                // "taken by someone else" message. OrderDismissListener reacts when the dialog
                // closes.
                if (fragment.orderInfo.user_all.isNullOrEmpty())
                    DialogUtil.showAlertDialog(
                        fragment.mActivity,
                        "提示",
                        if (fragment.orderInfo.status == 3) "订单已被取消了" else "订单已被抢走了",
                        dismissListener = OrderDismissListener(fragment)
                    )
            }
            when {
                // Chooses the status, countdown and buttons by orderInfo.status, going by the
                // texts: 1 open, 2 accepted, 3 cancelled, 4 completed. Any other status leaves
                // these views as the previous emission set them, apart from btnContinue, which is
                // hidden above.
                fragment.orderInfo.status == 1 -> {
                    //订单失效了
                    if (fragment.orderInfo.out_time == 1) {
                        // out_time 1 marks an open order as expired. The countdown is hidden, and
                        // only the owner is offered the repeat-order button.
                        fragment.requireView().findViewById<Chronometer>(R.id.orderTime).visibility =
                            View.INVISIBLE
                        fragment.requireView().findViewById<TextView>(R.id.btnChange).visibility =
                            View.GONE
                        fragment.status.visibility = View.VISIBLE
                        fragment.status.text = "已失效"
                        if (myUid == fragment.orderInfo.user_uid) {
                            fragment.requireView().findViewById<TextView>(R.id.btnMain).visibility =
                                View.VISIBLE
                            fragment.requireView().findViewById<TextView>(R.id.btnMain).text =
                                "再来一单"
                        } else {
                            fragment.requireView().findViewById<TextView>(R.id.btnMain).visibility =
                                View.GONE
                        }
                    } else {
                        fragment.status.visibility = View.INVISIBLE
                        // created_at and out_date are in seconds, so their sum is scaled to
                        // milliseconds, like the server time. For example, created_at 1000 and
                        // out_date 600 give a target of 1,600,000 ms.
                        fragment.setChronometer(
                            (fragment.orderInfo!!.created_at + it.out_date) * 1000,
                            it.serverdate * 1000, "失效"
                        )
                        fragment.requireView().findViewById<TextView>(R.id.btnChange).visibility =
                            View.VISIBLE
                        fragment.requireView().findViewById<TextView>(R.id.btnChange).text = "取消"
                        when {
                            // For types 1, the owner has no main action, while others get the
                            // take-order button. The cancel button set just above stays visible
                            // for both.
                            fragment.orderInfo.types == 1 -> {
                                if (myUid == fragment.orderInfo.user_uid) {
                                    fragment.requireView().findViewById<TextView>(R.id.btnMain).visibility =
                                        View.GONE
                                } else {
                                    fragment.requireView().findViewById<TextView>(R.id.btnMain).visibility =
                                        View.VISIBLE
                                    fragment.requireView().findViewById<TextView>(R.id.btnMain).text =
                                        "接单"
                                }
                            }
                            // An owner of any other order type gets only the cancel button.
                            myUid == fragment.orderInfo.user_uid -> {
                                fragment.requireView().findViewById<TextView>(R.id.btnMain).visibility =
                                    View.GONE
                            }
                            //未报名
                            fragment.orderInfo.is_apply == 0 -> {
                                // A visitor who has not applied sees only the grab-order button.
                                fragment.requireView().findViewById<TextView>(R.id.btnChange).visibility =
                                    View.GONE
                                fragment.requireView().findViewById<TextView>(R.id.btnMain).visibility =
                                    View.VISIBLE
                                fragment.requireView().findViewById<TextView>(R.id.btnMain).text =
                                    "抢单"
                            }
                            else -> {
                                // A visitor who has already applied sees only the cancel button.
                                fragment.requireView().findViewById<TextView>(R.id.btnChange).visibility =
                                    View.VISIBLE
                                fragment.requireView().findViewById<TextView>(R.id.btnMain).visibility =
                                    View.GONE
                            }
                        }
                    }
                }
                fragment.orderInfo.status == 2 -> {
                    // Status 2 starts with the main button shown and cancel hidden for mySex 2.
                    // The branches below may override both.
                    fragment.requireView().findViewById<TextView>(R.id.btnMain).visibility =
                        View.VISIBLE
                    fragment.requireView().findViewById<TextView>(R.id.btnChange).visibility =
                        if (mySex == 2) View.GONE else View.VISIBLE
                    fragment.requireView().findViewById<TextView>(R.id.btnChange).text = "取消"
                    // start_time and end_time are compared with serverdate * 1000 without scaling,
                    // so they are in milliseconds. The ended check comes first. For example,
                    // serverdate 100, start 50,000 and end 200,000 give 100,000, which is past the
                    // start but not the end, so the order counts as in progress.
                    if (fragment.orderInfo.pro_type == 0) {
                        when {
                            //订单结束
                            it.serverdate * 1000 > fragment.orderInfo.end_time -> {
                                fragment.requireView().findViewById<Chronometer>(R.id.orderTime).visibility =
                                    View.INVISIBLE
                                fragment.status.visibility = View.VISIBLE
                                fragment.status.text = "已结束"
                                fragment.requireView().findViewById<TextView>(R.id.btnChange).visibility =
                                    View.GONE
                                // Ownership here comes from UserUtil.getUid(), not from the
                                // constructor's myUid. The owner gets the finish button, and
                                // others get a contact button and a tip about automatic completion
                                // after 24 hours.
                                if (UserUtil.getUid() == fragment.orderInfo?.user_uid) {
                                    fragment.requireView().findViewById<TextView>(R.id.btnMain).text =
                                        "完成"
                                    fragment.requireView().findViewById<TextView>(R.id.finishTips).visibility =
                                        View.GONE
                                } else {
                                    fragment.requireView().findViewById<TextView>(R.id.btnMain).text =
                                        "联系他"
                                    fragment.requireView().findViewById<TextView>(R.id.finishTips).visibility =
                                        View.VISIBLE
                                    fragment.requireView().findViewById<TextView>(R.id.finishTips).text =
                                        "等待下单男性手动完成订单，或24小时后订单自动完成。"
                                }
                            }
                            //订单进行中
                            it.serverdate * 1000 > fragment.orderInfo.start_time -> {
                                // In progress: counts down to end_time. mySex 1 also gets
                                // btnContinue and the finish text, and everyone else gets the chat
                                // text.
                                fragment.setChronometer(
                                    fragment.orderInfo.end_time,
                                    it.serverdate * 1000,
                                    "结束"
                                )
                                fragment.requireView().findViewById<TextView>(R.id.btnMain).visibility =
                                    View.VISIBLE
                                if (mySex == 1) {
                                    fragment.requireView().findViewById<TextView>(R.id.btnContinue).visibility =
                                        View.VISIBLE
                                    fragment.requireView().findViewById<TextView>(R.id.btnMain).text =
                                        "完成"
                                } else {
                                    fragment.requireView().findViewById<TextView>(R.id.btnMain).text =
                                        "聊天"
                                }
                                fragment.status.visibility = View.INVISIBLE
                                fragment.requireView().findViewById<TextView>(R.id.btnChange).visibility =
                                    View.GONE
                            }
                            //未开始
                            else -> {
                                // Not yet started: counts down to start_time. mySex 1 loses the
                                // main button when the adapter, filled earlier in this call, holds
                                // more than one entry.
                                fragment.setChronometer(
                                    fragment.orderInfo.start_time,
                                    it.serverdate * 1000,
                                    "开始"
                                )
                                fragment.status.visibility = View.INVISIBLE
                                fragment.requireView().findViewById<TextView>(R.id.btnChange).visibility =
                                    View.VISIBLE
                                // Uses the adapter data set earlier in this call, so it reflects
                                // this emission's participants, or the previous list while a fetch
                                // is still pending.
                                if (mySex == 1 && fragment.mAdapter.data.size > 1)
                                    fragment.requireView().findViewById<TextView>(R.id.btnMain).visibility =
                                        View.GONE
                                else {
                                    fragment.requireView().findViewById<TextView>(R.id.btnMain).visibility =
                                        View.VISIBLE
                                    fragment.requireView().findViewById<TextView>(R.id.btnMain).text =
                                        "聊天"
                                }
                            }
                        }
                    } else {
                        // For types other than 0 there is no schedule, so no countdown runs and
                        // the status simply reads "in progress". mySex 2 has both actions hidden.
                        fragment.requireView().findViewById<Chronometer>(R.id.orderTime).visibility =
                            View.INVISIBLE
                        fragment.status.visibility = View.VISIBLE
                        fragment.status.text = "进行中"
                        fragment.requireView().findViewById<TextView>(R.id.btnChange).visibility =
                            View.VISIBLE
                        fragment.requireView().findViewById<TextView>(R.id.btnMain).text =
                            if (mySex == 2) "拨号" else "拨号"
                        if (mySex == 2) {
                            fragment.requireView().findViewById<TextView>(R.id.btnChange).visibility =
                                View.GONE
                            fragment.requireView().findViewById<TextView>(R.id.btnMain).visibility =
                                View.GONE
                        }
                    }
                }
                // Cancelled orders hide the countdown and cancel button. Only the owner may place
                // the order again.
                fragment.orderInfo.status == 3 -> {
                    fragment.requireView().findViewById<Chronometer>(R.id.orderTime).visibility =
                        View.INVISIBLE
                    fragment.status.visibility = View.VISIBLE
                    fragment.status.text = "已取消"
                    fragment.requireView().findViewById<TextView>(R.id.btnChange).visibility =
                        View.GONE
                    if (myUid == fragment.orderInfo.user_uid) {
                        fragment.requireView().findViewById<TextView>(R.id.btnMain).visibility =
                            View.VISIBLE
                        fragment.requireView().findViewById<TextView>(R.id.btnMain).text = "再来一单"
                    } else {
                        fragment.requireView().findViewById<TextView>(R.id.btnMain).visibility =
                            View.GONE
                    }
                }
                // Completed orders ask for an evaluation first, whoever is viewing. Once is_eva is
                // non-zero, only the owner gets the repeat-order button.
                fragment.orderInfo.status == 4 -> {
                    fragment.requireView().findViewById<Chronometer>(R.id.orderTime).visibility =
                        View.INVISIBLE
                    fragment.status.visibility = View.VISIBLE
                    fragment.status.text = "已完成"
                    fragment.requireView().findViewById<TextView>(R.id.btnChange).visibility =
                        View.GONE
                    if (fragment.orderInfo.is_eva == 0) {
                        fragment.requireView().findViewById<TextView>(R.id.btnMain).visibility =
                            View.VISIBLE
                        fragment.requireView().findViewById<TextView>(R.id.btnMain).text = "评价"
                    } else if (myUid == fragment.orderInfo.user_uid) {
                        fragment.requireView().findViewById<TextView>(R.id.btnMain).visibility =
                            View.VISIBLE
                        fragment.requireView().findViewById<TextView>(R.id.btnMain).text = "再来一单"
                    } else {
                        fragment.requireView().findViewById<TextView>(R.id.btnMain).visibility =
                            View.GONE
                    }
                }
            }
            // Runs after the status branch, so a pending payment replaces the countdown and the
            // main button whatever the status set. It also swaps the empty view for a payment
            // countdown.
            if (fragment.orderInfo.right_pay == 1) {
                fragment.setChronometer(
                    fragment.orderInfo.pay_out_time * 1000, it.serverdate * 1000,
                    "取消"
                )
                fragment.requireView().findViewById<TextView>(R.id.btnMain).visibility =
                    View.VISIBLE
                fragment.requireView().findViewById<TextView>(R.id.btnMain).text = "立即支付"
                fragment.mAdapter.setEmptyView(R.layout.order_detail_empty)
                fragment.mAdapter.emptyLayout?.apply {
                    this.findViewById<Chronometer>(R.id.emptyHint).apply {
                        // Both values are in seconds. For example, pay_out_time 1000 and
                        // serverdate 940 give 60, so sixty ticks count down before the order is
                        // refetched.
                        var seconds = fragment.orderInfo.pay_out_time - it.serverdate
                        // Stops any countdown left running in the reused empty layout before the
                        // new listener replaces the old one.
                        stop()
                        var pinning = false
                        setOnChronometerTickListener {
                            if (seconds == 0L) {
                                stop()
                                // Taken from the device clock in seconds and passed with this
                                // observer to OnOneCallback for the refetched order.
                                val serverTime = (System.currentTimeMillis() / 1000)
                                fragment.mViewModel?.getOrderInfo(
                                    fragment.orderId,
                                    OnOneCallback(this@OrderDetailObserver, serverTime)
                                )
                            } else if (!pinning) {
                                // Pins the displayed elapsed time at one second. The countdown is
                                // kept in seconds. setBase ticks at once; pinning keeps that tick
                                // from counting.
                                pinning = true
                                base = SystemClock.elapsedRealtime() - 1000
                                pinning = false
                                seconds -= 1
                            }
                        }
                        start()
                    }
                }
            }
            // Read from the current skin, so the button colors follow the active theme.
            val color1 = SkinManager.getInstance().getColor(R.color.colorAccent)
            val color2 = SkinManager.getInstance().getColor(R.color.text_white1)
            // btnChange gets the filled style, accent background and white text, when btnContinue
            // and btnMain are both gone; otherwise it gets the inverse style. Its own visibility
            // is not checked. For example, main GONE and continue GONE give the accent background.
            if (fragment.requireView().findViewById<TextView>(R.id.btnContinue).visibility == View.GONE &&
                fragment.requireView().findViewById<TextView>(R.id.btnMain).visibility == View.GONE
            ) {
                fragment.requireView().findViewById<TextView>(R.id.btnChange)
                    .setBackgroundColor(color1)
                fragment.requireView().findViewById<TextView>(R.id.btnChange).setTextColor(color2)
            } else {
                fragment.requireView().findViewById<TextView>(R.id.btnChange)
                    .setBackgroundColor(color2)
                fragment.requireView().findViewById<TextView>(R.id.btnChange)
                    .setTextColor(color1)
            }
            // The same rule for btnContinue. It is filled only when btnChange and btnMain are both
            // gone, so whichever button stands alone takes the accent style.
            if (fragment.requireView().findViewById<TextView>(R.id.btnChange).visibility == View.GONE &&
                fragment.requireView().findViewById<TextView>(R.id.btnMain).visibility == View.GONE
            ) {
                fragment.requireView().findViewById<TextView>(R.id.btnContinue)
                    .setBackgroundColor(color1)
                fragment.requireView().findViewById<TextView>(R.id.btnContinue).setTextColor(color2)
            } else {
                fragment.requireView().findViewById<TextView>(R.id.btnContinue)
                    .setBackgroundColor(color2)
                fragment.requireView().findViewById<TextView>(R.id.btnContinue)
                    .setTextColor(color1)
            }
        }
    }
}
