/*
 * Binds each feed entry to a row as either an order card (dt_type 3 with an order object) or a
 * plain post of text plus images (dt_type 1) or a video (dt_type 2). Rows are recycled, so the
 * full convert clears and rebuilds the content area and resets its padding and background on every
 * bind. The payload convert and the full one both go through bindToggle, so a like or follow
 * change looks the same either way. An order's address comes from its cached PoiItem or from a map
 * search whose result is stored back on the order.
 */
package com.quarolix.find.ui.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.amap.api.maps2d.AMapUtils
import com.amap.api.maps2d.model.LatLng
import com.amap.api.services.core.PoiItem
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quarolix.base.BaseApplication
import com.quarolix.base.bean.find.FindItem
import com.quarolix.base.glide.GlideUtils
import com.quarolix.base.roomdata.XDatabase
import com.quarolix.base.skin.SkinManager
import com.quarolix.base.ui.activity.VideoPlayActivity
import com.quarolix.base.utils.AmapUtils
import com.quarolix.base.utils.JumpUtil
import com.quarolix.base.utils.TimeUtil
import com.quarolix.base.utils.UserUtil
import com.quarolix.base.widget.player.MyJzvdStd
import com.quarolix.find.R
import com.quarolix.find.ui.widget.FriendsImageLayout

/**
 * Rows of the moments feed (find_item_fragment_sub). The buttons' texts and tags are read by
 * FindHelper's child-click handler: btnFlirt shows "报名" / "取消" / "约她", and btnClickLike /
 * btnAttention carry their LottieAnimationView as tag. Payloads "like" and "attention" rebind
 * only that part of the row.
 */
class FindSubListAdapter : BaseQuickAdapter<FindItem, BaseViewHolder>(R.layout.find_item_fragment_sub) {

    /**
     * BaseQuickAdapter calls this for a rebind that carries payloads; any payload other than
     * "like" or "attention" is ignored and the row stays as it was.
     */
    override fun convert(holder: BaseViewHolder, item: FindItem, payloads: List<Any>) {
        payloads.forEach {
            when (it) {
                "like" -> bindToggle(holder, R.id.btnClickLike, R.id.likeAnimationView, item.is_like == 1, "${item.give_number}")
                "attention" -> bindToggle(holder, R.id.btnAttention, R.id.attentionAnimationView, item.is_focus == 1, null)
            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: FindItem) {
        val isMe = item.uid == UserUtil.getUid()
        // The viewer's sex is read from the local user table on every bind and defaults to 1 when
        // there is no record; it decides which date buttons appear.
        val mySex = XDatabase.getAppDataBase(context)?.userDao()?.one()?.sex ?: 1
        GlideUtils.loadHead(holder.getView(R.id.head), item.uid, item.header_version, false, true)
        holder.setText(R.id.name, item.nickname)
        holder.setText(R.id.sexFlag, item.age)
        holder.getView<TextView>(R.id.sexFlag).isSelected = item.sex == 2
        // Badge priority: user_type 2 shows a level badge (server_level 2 or 3, anything else
        // shows level 1), otherwise is_vip 1 shows the VIP badge, otherwise the badge is hidden.
        if (item.user_type == 2) {
            holder.setImageResource(R.id.userType, when (item.server_level) {
                2 -> R.drawable.user_type2_2
                3 -> R.drawable.user_type2_3
                else -> R.drawable.user_type2_1
            })
            holder.setGone(R.id.userType, false)
        } else if (item.is_vip == 1) {
            holder.setImageResource(R.id.userType, R.drawable.user_type1)
            holder.setGone(R.id.userType, false)
        } else {
            holder.setGone(R.id.userType, true)
        }
        holder.setGone(R.id.realityFlag, item.is_real != 1)
        holder.setGone(R.id.goddessFlag, item.goddess_real != 1)
        holder.getView<TextView>(R.id.realityFlag).isSelected = item.is_real == 1
        holder.getView<TextView>(R.id.goddessFlag).isSelected = item.goddess_real == 1
        holder.setText(R.id.city, item.address)
        holder.setText(R.id.time, item.time_text)
        bindToggle(holder, R.id.btnClickLike, R.id.likeAnimationView, item.is_like == 1, "${item.give_number}")
        // bindToggle makes both views visible, so these calls must come before the isMe hiding
        // below.
        bindToggle(holder, R.id.btnAttention, R.id.attentionAnimationView, item.is_focus == 1, null)
        // No follow, chat or date offer on one's own posts.
        holder.setGone(R.id.btnAttention, isMe)
        holder.setGone(R.id.attentionAnimationView, isMe)
        holder.setGone(R.id.btnPrivateChat, isMe)
        holder.setGone(R.id.btnMore, isMe)

        val contentLayout = holder.getView<LinearLayout>(R.id.contentLayout)
        // A recycled row still holds the previous entry's content views.
        contentLayout.removeAllViews()
        val order = item.order_object
        // An entry with dt_type 3 but no order falls through to the plain-post branch.
        if (item.dt_type == 3 && order != null) {
            contentLayout.setPadding(12, 12, 12, 12)
            contentLayout.setBackgroundResource(R.drawable.find_list_order_bg)
            if (order.pro_type == 0) {
                val view = View.inflate(context, R.layout.find_item_fragment_sub_order, null)
                // The value's string form has its square brackets stripped; for example, a value
                // that prints as [A, B] shows as A, B.
                view.findViewById<TextView>(R.id.theme).text = "${order.item}".replace("[", "").replace("]", "")
                view.findViewById<TextView>(R.id.time).text = TimeUtil.getDayStr(order.start_time, order.end_time, order.duration)
                val address = view.findViewById<TextView>(R.id.address)
                // A cached poiItem is used at once; otherwise a search by poiid runs, and its
                // result is stored on the order so that later binds skip the search.
                order.poiItem?.let { setPoiAddress(it, address) } ?: AmapUtils.poiSearchById(context, order.poiid) {
                    order.poiItem = it
                    setPoiAddress(it, address)
                }
                view.findViewById<TextView>(R.id.price).text = String.format("%s/人", order.reward_price)
                // For example, number 2 with demand 1 reads 需2位女生(需礼仪性饮酒).
                view.findViewById<TextView>(R.id.number).text = "需${order.number}位女生" + (if (order.demand == 1) "(需礼仪性饮酒)" else "")
                contentLayout.addView(view)
            } else if (order.pro_type == 1) {
                val view = View.inflate(context, R.layout.find_item_fragment_sub_order_v, null)
                // The price falls back to "300" when reward_price is null, followed by a coin
                // image and a per-minute suffix.
                SpanUtils.with(view.findViewById(R.id.price)).append(order.reward_price ?: "300")
                    .appendImage(R.drawable.base_ic_x_coin_s, 2).append("/分钟").create()
                contentLayout.addView(view)
            }
            // Sign-up is offered only to the sex the order asks for.
            val text = when {
                // The checks run in order: the wrong sex or one's own post hides the button before
                // the apply state is looked at; an applied order offers 取消 whatever its status,
                // and an unapplied one offers 报名 only when status is 1.
                order.sex_type != mySex || isMe -> null
                order.is_apply == 1 -> "取消"
                order.status == 1 -> "报名"
                else -> null
            }
            // A null text both hides the button and clears its label.
            holder.setGone(R.id.btnFlirt, text == null)
            holder.setText(R.id.btnFlirt, text)
        } else {
            // A recycled row may have shown an order card, so its background and padding are
            // cleared.
            contentLayout.background = null
            contentLayout.setPadding(0, 0, 0, 0)
            // A man may ask a woman poster for a date.
            val canDate = !isMe && mySex == 1 && item.sex == 2
            // Because mySex defaults to 1, a viewer with no stored record is treated as a man
            // here.
            holder.setGone(R.id.btnFlirt, !canDate)
            holder.setText(R.id.btnFlirt, "约她")
            if (!TextUtils.isEmpty(item.content)) {
                TextView(context).apply {
                    text = item.content
                    setTextColor(SkinManager.getInstance().getColor(R.color.text_black))
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                    setPadding(0, 0, 0, 20)
                    contentLayout.addView(this)
                }
            }
            // Media is shown only for dt_type 1 and 2; other types show the text alone.
            if (item.img_video.isNotEmpty()) {
                if (item.dt_type == 1) {
                    val images = FriendsImageLayout(context)
                    contentLayout.addView(images)
                    images.setImageUrls(item.img_video, item.ratio)
                } else if (item.dt_type == 2) {
                    val view = View.inflate(context, R.layout.find_item_video, null)
                    contentLayout.addView(view)
                    view.findViewById<MyJzvdStd>(R.id.videoPlayer).apply {
                        // Only the first entry of img_video is played.
                        val url = item.img_video[0]
                        setUp(url, "")
                        setRatio(item.ratio)
                        // The fullscreen button opens a separate player activity with the same url
                        // instead of the player's own full-screen mode.
                        fullscreenButton.setOnClickListener { VideoPlayActivity.start(it.context, url) }
                    }
                }
            }
        }
    }

    /** Like/follow button: selected state, optional count text, and its animation as tag. */
    private fun bindToggle(holder: BaseViewHolder, buttonId: Int, lottieId: Int, on: Boolean, text: String?) {
        val button = holder.getView<TextView>(buttonId)
        val lottie = holder.getView<LottieAnimationView>(lottieId)
        text?.let { button.text = it }
        button.tag = lottie
        button.isSelected = on
        button.visibility = View.VISIBLE
        // Progress 1 sets the animation to its last frame, its finished state, without playing it.
        lottie.progress = 1f
        // INVISIBLE rather than GONE keeps the animation's space in the layout when off.
        lottie.visibility = if (on) View.VISIBLE else View.INVISIBLE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and above, a transparent tint hides the button's compound icon while on,
            // so the animation's frame stands in for it; null restores the default tint when off.
            button.compoundDrawableTintList = if (on) ColorStateList.valueOf(Color.TRANSPARENT) else null
        }
    }

    private fun setPoiAddress(data: PoiItem, textView: TextView) {
        val here = BaseApplication.locationArea
        // For example, 2500 m gives " 距你2km" because toInt truncates, and 800.6 m gives " 距你800m";
        // exactly 1000 m stays in metres.
        val distance = if (here != null) {
            val d = AMapUtils.calculateLineDistance(LatLng(data.latLonPoint.latitude, data.latLonPoint.longitude), LatLng(here.latitude, here.longitude))
            if (d > 1000) " 距你" + (d / 1000).toInt() + "km" else " 距你" + d.toInt() + "m"
        } else " 距离未知"
        textView.text = "${data.title}$distance"
        textView.setOnClickListener {
            // The map label joins title and snippet with two commas between them.
            JumpUtil.jumpMapActivity(data.latLonPoint.latitude, data.latLonPoint.longitude, "${data.title},,${data.snippet}")
        }
    }
}
