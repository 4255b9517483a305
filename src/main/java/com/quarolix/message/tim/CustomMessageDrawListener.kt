/*
 * Renders the body of each custom chat message row in the TIM chat list. onDraw decodes the
 * element into a base message, then switches on its msgType. Each branch inflates one layout,
 * attaches it to the holder, restyles the bubble around it and fills it from a type-specific
 * decoder of the same element. Some branches read state from the hosting TimChatActivity rather
 * than from the message, such as the gift fragment, the chat partner's details and the tip beans.
 * Clicks are wired back to that activity, to the chat layout's message sender or to separate click
 * listener classes. Any exception thrown while drawing is caught and logged with the message id,
 * so a malformed message leaves its row partly filled instead of propagating out of onDraw.
 */
package com.quarolix.message.tim

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible

import com.amap.api.maps2d.AMapUtils
import com.amap.api.maps2d.model.LatLng
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.SpanUtils
import com.tencent.imsdk.TIMCustomElem
import com.tencent.qcloud.tim.uikit.component.gatherimage.UserIconView
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.IOnCustomMessageDrawListener
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageContentHolder
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo
import com.quarolix.base.BaseApplication
import com.quarolix.base.bean.message.TimApplyMessage
import com.quarolix.base.bean.message.TimBaseMessage
import com.quarolix.base.bean.message.TimCallMessage
import com.quarolix.base.bean.message.TimGiftMessage
import com.quarolix.base.bean.message.TimLocationMessage
import com.quarolix.base.bean.message.TimOrderMessage
import com.quarolix.base.glide.GlideApp
import com.quarolix.base.glide.GlideUtils
import com.quarolix.base.skin.SkinManager
import com.quarolix.base.utils.AmapUtils
import com.quarolix.base.utils.JumpUtil
import com.quarolix.base.utils.TimeUtil
import com.quarolix.base.utils.XUtils
import com.quarolix.message.R
import com.quarolix.message.ui.dialog.SendMyWeChatQQDialog

import org.json.JSONObject

/**
 * Draws custom TIM message rows. The layout is chosen by msgType, and each branch adds exactly one
 * content view to the holder.
 */
@SuppressLint("SetTextI18n")
internal class CustomMessageDrawListener(
    private val messageLayout: MessageLayout,
    val activity: TimChatActivity
) : IOnCustomMessageDrawListener {

    /**
     * Called once for each custom message row. msgType values with no branch here fall through the
     * when and add nothing to the holder. Because the whole body sits inside one try, a throw
     * halfway through a branch leaves in place whatever views were already added and configured
     * before it.
     */
    override fun onDraw(holder: ICustomMessageViewGroup, info: MessageInfo) {
        try {
            val element = info.element

            // A failed base decode returns before any view is added, so the bubble stays exactly
            // as the holder prepared it.
            val message = TimBaseMessage.convert2CustomMessage(element) ?: return
            when (message.msgType) {
                // msgType 0 serves two layouts: an apply card when the decoded apply message has
                // applyType 7, and a gift card otherwise. The apply layout is inflated and the
                // bubble recoloured before that choice, so the gift path also starts from a white,
                // unpadded bubble.
                0 -> {
                    val timApplyMessage = TimApplyMessage.convert2CustomMessage(element)
                    val inflate = LayoutInflater.from(activity)
                        .inflate(R.layout.tim_test_custom_message_apply, null, false)
                    // Zero padding lets the inflated card reach the bubble's edges, and the tint
                    // swaps the bubble background colour for the skin's white.
                    holder.parent.setPadding(0, 0, 0, 0)
                    holder.parent.backgroundTintList = ColorStateList.valueOf(
                        SkinManager.getInstance().getColor(R.color.colorWhite)
                    )
                    val title: TextView = inflate.findViewById(R.id.title)
                    val textView: TextView = inflate.findViewById(R.id.message)
                    val positive: TextView = inflate.findViewById(R.id.btnSure)
                    val tvHint: TextView = inflate.findViewById(R.id.tv_hint)
                    // applyType 7 invites the receiver to send a gift
                    if (timApplyMessage != null && timApplyMessage.applyType == 7) {
                        // A null timApplyMessage goes to the gift branch, because the && stops
                        // before applyType is read.
                        holder.addMessageContentView(inflate)
                        textView.text = timApplyMessage.gifMsg.toString()
                        // Only the receiver gets the button; the sender sees the text alone.
                        if (info.isSelf) {
                            positive.isGone = true
                        } else {
                            positive.text = "送给她"
                            // Tapping passes the activity's temporary flag to the gift fragment,
                            // opens that fragment as the chat's custom input panel and preselects
                            // the item at gifIndex. Each safe call skips its step silently when
                            // giftFragment or the chat layout is null.
                            positive.setOnClickListener {
                                activity.giftFragment?.isTemporary(activity.isTemporary)
                                activity.findViewById<ChatLayout>(R.id.chat_layout)
                                    ?.inputLayout
                                    ?.showCustomInputFragment(activity.giftFragment)
                                activity.giftFragment?.selectSVGAItemByIndex(timApplyMessage.gifIndex)
                            }
                        }
                        // The gift invite uses only the message text and the button, so the title
                        // and hint rows are removed from the layout.
                        title.isGone = true
                        tvHint.isGone = true
                    } else {
                        // A gift: only the gift layout goes in the bubble.
                        val inflate2 = LayoutInflater.from(activity).inflate(
                            R.layout.tim_test_custom_message_gift,
                            null,
                            false
                        )
                        holder.addMessageContentView(inflate2)
                        holder.parent.setPadding(0, 0, 0, 0)
                        holder.parent.backgroundTintList =
                            ColorStateList.valueOf(
                                SkinManager.getInstance().getColor(R.color.colorWhite)
                            )
                        // If the gift cannot be decoded, the method returns here with the empty
                        // gift layout already attached to the bubble.
                        val giftMessage =
                            TimGiftMessage.convert2CustomMessage(element) ?: return
                        val message1 = inflate2.findViewById<TextView>(R.id.message)
                        val tvTemporary =
                            inflate2.findViewById<TextView>(R.id.tvTemporary)
                        // The notice wording depends on whether this device sent the gift or
                        // received it.
                        tvTemporary.text = if (info.isSelf) {
                            "对方超24小时未回复你，礼物将被退回"
                        } else {
                            "24小时内回复信息，即可获得礼物奖励"
                        }
                        // The notice shows only when isTemporary equals the string "1"; any other
                        // value, null included, hides it.
                        tvTemporary.isGone = giftMessage.isTemporary != "1"
                        val color = Color.parseColor("#FE6682")
                        // Builds one spanned line: a prefix chosen by direction, then the money in
                        // the accent colour, a coin image, a connector and the gift name.
                        // SpanUtils styles the segment appended last, so the colour covers only
                        // the money.
                        SpanUtils
                            .with(message1)
                            .append(if (info.isSelf) "送给Ta一个价值" else "送你一个价值")
                            .append(giftMessage.money)
                            .setForegroundColor(color)
                            .appendImage(R.drawable.base_ic_x_coin_ss, 2)
                            .append("的")
                            .append(giftMessage.giftName)
                            .create()
                        val giftCover =
                            inflate2.findViewById<ImageView>(R.id.giftCover)
                        // thumbnail(0.1f) shows a tenth-size decode while the full image loads,
                        // and dontTransform draws the cover without Glide's scaling
                        // transformation. The placeholder shows during loading and no_img if
                        // loading fails.
                        GlideApp.with(giftCover)
                            .load(giftMessage.minCover)
                            .thumbnail(0.1f)
                            .error(R.drawable.no_img)
                            .placeholder(R.drawable.place_img)
                            .dontTransform()
                            .into(giftCover)
                    }
                }
                1 -> {// 视频通话的ui展示
                    val inflate = LayoutInflater.from(activity)
                        .inflate(R.layout.tim_test_custom_message_av_layout1, null, false)
                    holder.addMessageContentView(inflate)
                    val parent = holder.parent
                    // The sender's bubble gets a fixed tint and the receiver's gets the skin
                    // white. This branch does not reset padding, so the bubble keeps the padding
                    // the holder gave it.
                    parent.backgroundTintList = if (info.isSelf)
                        ColorStateList.valueOf(Color.parseColor("#55C6DE"))
                    else
                        ColorStateList.valueOf(
                            SkinManager.getInstance().getColor(R.color.colorWhite)
                        )
                    val mTxtContent =
                        inflate.findViewById<TextView>(R.id.test_custom_message_tv)
                    val msg = TimCallMessage.convert2CustomMessage(element)
                    val stringBuilder = SpanUtils.with(mTxtContent)
                    var result: String
                    // When msg is null, msg?.action is null and matches only else. Action 4 and
                    // any value not listed also land in else. Actions 1 to 3 choose their wording
                    // by direction.
                    result = when (msg?.action) {
                        0 -> {
                            "请求通话"
                        }
                        1 -> {
                            if (info.isSelf) "已取消" else "未接听"
                        }
                        2 -> {
                            if (info.isSelf) "未接听" else "已拒绝"
                        }
                        3 -> {
                            if (info.isSelf) "未应答" else "未接听"
                        }
                        5 -> {
                            "通话时长 ${TimeUtil.second2String(msg!!.duration.toInt())}"
                        }
                        6 -> {
                            "忙线中"
                        }
                        else -> {
                            "视频通话"
                        }
                    }
                    // The sender's line puts white text before the right-hand video icon. The
                    // receiver's line puts the left-hand icon first and keeps the default text
                    // colour.
                    if (info.isSelf) {
                        stringBuilder.append(result).setForegroundColor(
                            Color.WHITE
                        ).append(" ")
                            .appendImage(R.drawable.message_ic_video_right, 2).create()
                    } else {
                        stringBuilder.appendImage(R.drawable.message_ic_video_left, 2)
                            .append(" ").append(result).create()
                    }
                }
                2 -> {
                    val inflate = LayoutInflater.from(activity)
                        .inflate(R.layout.tim_test_custom_message_order, null, false)
                    holder.addMessageContentView(inflate)
                    holder.parent.setPadding(0, 0, 0, 0)
                    // ColorStateList.valueOf(0) is a fully transparent tint, so only the order
                    // card's own background shows.
                    holder.parent.backgroundTintList = ColorStateList.valueOf(0)
                    val orderMessage = TimOrderMessage.convert2CustomMessage(element)
                    orderMessage?.let {
                        inflate.findViewById<TextView>(R.id.themes).text = "主题：${it.themes}"
                        // The address text and its image are not set here but in the callback
                        // given to poiSearchById, which captures this row's inflated view.
                        AmapUtils.poiSearchById(activity, it.poiId) { poiItem ->
                            activity.setPoiAddress(
                                poiItem,
                                inflate.findViewById<TextView>(R.id.address)
                            )
                            activity.setPoiAddressIMG(
                                poiItem,
                                inflate.findViewById<ImageView>(R.id.addressImg)
                            )
                        }
                        // Only the label is coloured text_black; the time value appended after it
                        // keeps the TextView's own colour.
                        SpanUtils
                            .with(inflate.findViewById<TextView>(R.id.time))
                            .append("时间：")
                            .setForegroundColor(
                                SkinManager.getInstance().getColor(R.color.text_black)
                            )
                            .append(it.time).create()
                        inflate.findViewById<TextView>(R.id.price).text =
                            "打赏：${it.price}元"
                        // Clicking the card is handled by OrderDetailClickListener, which receives
                        // the parsed order.
                        inflate.findViewById<View>(R.id.cardView)
                            .setOnClickListener(OrderDetailClickListener(it))

                    }
                    // Inflating with a null root leaves the view without layout params, so they
                    // are read only after addMessageContentView. The 250dp width is applied even
                    // when the order could not be decoded.
                    val lp = inflate.layoutParams
                    lp.width = SizeUtils.dp2px(250f)
                    inflate.layoutParams = lp

                }
                3 -> {
                    val timApplyMessage = TimApplyMessage.convert2CustomMessage(element)
                    val inflate = LayoutInflater.from(activity)
                        .inflate(R.layout.tim_test_custom_message_apply, null, false)
                    holder.addMessageContentView(inflate)
                    holder.parent.setPadding(0, 0, 0, 0)
                    holder.parent.backgroundTintList = ColorStateList.valueOf(
                        SkinManager.getInstance().getColor(R.color.colorWhite)
                    )
                    val title: TextView = inflate.findViewById(R.id.title)
                    val textView: TextView = inflate.findViewById(R.id.message)
                    val line1: View = inflate.findViewById(R.id.line1)
                    val positive: TextView = inflate.findViewById(R.id.btnSure)
                    val btnCancel: TextView = inflate.findViewById(R.id.btnCancel)
                    val cancelGroup: Group = inflate.findViewById(R.id.cancelGroup)
                    val tvHint: TextView = inflate.findViewById(R.id.tv_hint)

                    // applyType chooses the title, body text and buttons. A null message or a
                    // value with no branch, 7 included, keeps every view as the layout defines it.
                    // Requests (1 and 4) show action buttons only to the receiver, and replies (2,
                    // 3, 5, 6, 8) answer those requests.
                    when (timApplyMessage?.applyType) {
                        1 -> {
                            title.text = "申请查看你的相册"
                            title.setTextColor(
                                SkinManager.getInstance().getColor(R.color.tim_chat_custom_apply_2)
                            )
                            textView.text = "小姐姐可以先看看我的资料，再确认是否向我开放相册~"

                            if (info.isSelf) {//不显示拒绝申请
                                // line1 is made invisible rather than gone, so it keeps its space
                                // while the buttons beside it disappear.
                                line1.isInvisible = true
                                positive.isGone = true
                                cancelGroup.isGone = true
                            } else {
                                positive.text = "查看"
                                line1.isVisible = true
                                positive.isVisible = true
                                cancelGroup.isVisible = true
                                // LikeClickListener receives this listener and handles the view
                                // action.
                                positive.setOnClickListener(LikeClickListener(this))
                                // Declining sends a fresh apply message with applyType 3, which
                                // branch 3 of this when later draws as the refusal card. If the
                                // chat layout or its sender is missing, nothing is sent.
                                btnCancel.setOnClickListener {
                                    val chatLayout =
                                        activity.findViewById<ChatLayout>(R.id.chat_layout)
                                    chatLayout?.inputLayout?.messageSender?.let {
                                        it.beforeMessageSend(
                                            TimApplyMessage().apply {
                                                applyType = 3
                                            }
                                                .sendMessage
                                        )
                                    }
                                }
                            }
                            tvHint.isGone = true
                        }
                        // Agreement card. Only the receiver gets a button, which opens the profile
                        // of the user who sent this message.
                        2 -> {//微信 同意相册
                            title.text = "对方已同意开放相册"
                            title.setTextColor(
                                SkinManager.getInstance().getColor(R.color.tim_chat_custom_apply_2)
                            )
                            cancelGroup.isGone = true
                            textView.text = "我已同意向你开放相册，喜欢我的话可以给我送个小礼物哦~"

                            if (info.isSelf) {
                                line1.isInvisible = true
                                positive.isGone = true
                            } else {
                                line1.isVisible = true
                                positive.isVisible = true
                                positive.text = "点我查看"
                                positive.setOnClickListener {
                                    JumpUtil.jumpUserDetailActivity(
                                        activity,
                                        null,
                                        info.fromUser,
                                        0,
                                        "zx",
                                        null
                                    )
                                }
                            }
                            tvHint.isGone = true
                        }
                        // Refusal card for applyType 1 requests. Neither side gets any button.
                        3 -> {
                            title.text = "已拒绝"
                            title.setTextColor(
                                SkinManager.getInstance().getColor(R.color.tim_chat_custom_apply_2)
                            )
                            cancelGroup.isGone = true
                            line1.isInvisible = true
                            positive.isGone = true
                            textView.text = "我已拒绝你的个人资料申请"
                            tvHint.isGone = true
                        }
                        // Social-account request. It alone uses the tim_chat_custom_apply_1 title
                        // colour, and its hint shows only on the receiver's side.
                        4 -> {
                            title.text = "申请"
                            title.setTextColor(
                                SkinManager.getInstance().getColor(R.color.tim_chat_custom_apply_1)
                            )
                            textView.text = "查看你的社交账号"

                            if (info.isSelf) {//不显示拒绝申请
                                line1.isInvisible = true
                                positive.isGone = true
                                cancelGroup.isGone = true
                                tvHint.isGone = true
                            } else {
                                tvHint.isGone = false
                                positive.text = "同意"
                                line1.isVisible = true
                                positive.isVisible = true
                                cancelGroup.isVisible = true
                                // Agreeing opens SendMyWeChatQQDialog for the requesting user,
                                // hosted by the activity's fragment manager.
                                positive.setOnClickListener {
                                    activity.supportFragmentManager.let {
                                        SendMyWeChatQQDialog.newInstance(info.fromUser)
                                            .show(it)
                                    }
                                }
                                // Declining sends applyType 6, which branch 6 draws as the refusal
                                // of this request.
                                btnCancel.setOnClickListener {
                                    val chatLayout =
                                        activity.findViewById<ChatLayout>(R.id.chat_layout)
                                    chatLayout?.inputLayout?.messageSender?.let {
                                        it.beforeMessageSend(
                                            TimApplyMessage().apply {
                                                applyType = 6
                                            }
                                                .sendMessage
                                        )
                                    }
                                }

                            }
                        }
                        // Account-sent card. For the receiver, unlocking is handled by
                        // LookWeChatQQClickListener.
                        5 -> {
                            title.text = "社交账号"
                            title.setTextColor(
                                SkinManager.getInstance().getColor(R.color.tim_chat_custom_apply_2)
                            )
                            cancelGroup.isGone = true
                            textView.text = "我已发送社交账号给你"

                            if (info.isSelf) {
                                line1.isInvisible = true
                                positive.isGone = true
                            } else {
                                line1.isVisible = true
                                positive.isVisible = true
                                positive.text = "解锁查看"
                                // Unlocking is handled by LookWeChatQQClickListener, which
                                // receives this listener and the message.
                                positive.setOnClickListener(LookWeChatQQClickListener(this, info))
                            }
                            tvHint.isGone = true
                        }
                        // Refusal card for applyType 4 requests. No buttons are shown.
                        6 -> {
                            title.text = "已拒绝"
                            title.setTextColor(
                                SkinManager.getInstance().getColor(R.color.tim_chat_custom_apply_2)
                            )
                            cancelGroup.isGone = true
                            line1.isInvisible = true
                            positive.isGone = true
                            textView.text = "我已拒绝你的社交账号申请"

                            tvHint.isGone = true
                        }
                        // Unlock notice. It does not touch line1 or cancelGroup, so those keep
                        // their layout defaults. The receiver's button opens the profile of the
                        // current chat's id, not info.fromUser.
                        8 -> {
                            title.text = "解锁"
                            title.setTextColor(
                                SkinManager.getInstance().getColor(R.color.text_black)
                            )
                            if (info.isSelf) {
                                positive.isGone = true
                                textView.text = "解锁了你的社交帐号"
                            } else {
                                textView.text = "解锁了我的社交帐号"
                                positive.text = "查看资料"
                                positive.setOnClickListener {
                                    JumpUtil.jumpUserDetailActivity(
                                        activity,
                                        null,
                                        activity.chatInfo?.id,
                                        0
                                    )
                                }

                            }
                            tvHint.isGone = true
                        }

                    }

                }
                // System notice, drawn as centred text with no bubble colour.
                4 -> {
                    val inflate = LayoutInflater.from(activity)
                        .inflate(R.layout.message_item_system, null, false)
                    holder.addMessageContentView(inflate)
                    holder.parent.setPadding(0, 0, 0, 0)
                    // The background is replaced with transparent rather than tinted, so no bubble
                    // shape shows behind the text.
                    holder.parent.setBackgroundColor(Color.TRANSPARENT)
                    LogUtils.e("Custom_msg_System")
                    // Only a TIMCustomElem exposes the raw bytes read here; any other element type
                    // leaves the system layout empty.
                    if (element is TIMCustomElem) {
                        val data = element.data
                        // The payload is UTF-8 JSON. getString("text") throws when the key is
                        // absent, and the outer catch then leaves the layout unfilled.
                        val json = JSONObject(String(data, Charsets.UTF_8))
                        val text = json.getString("text")
                        LogUtils.e(json)
                        val tvContent = inflate.findViewById<TextView>(R.id.tv_content)
                        val utils = SpanUtils.with(tvContent)
                        // An optional redTitle goes on its own line above the text, bold italic at
                        // size 16.
                        if (json.has("redTitle")) {
                            utils
                                .appendLine(json.getString("redTitle"))
                                .setBoldItalic()
                                .setFontSize(16, true)
                        }

                        // "VipLogo" in the text marks where the VIP badge is drawn
                        if (text.contains("VipLogo")) {
                            // For text "aVipLogob" the split gives ["a","b"], which renders as
                            // "a", the VIP badge, then "b" through replaceCoin. With more than one
                            // marker, only the first two pieces are shown.
                            val split = text.split("VipLogo")
                            utils.append(split[0]).appendImage(R.drawable.user_type1, 2)
                            activity.replaceCoin(utils, split[1])
                        } else activity.replaceCoin(utils, text)

                        // A non-empty detailTxt becomes a tappable tail. Its "url" key is read
                        // only when it is tapped.
                        if (json.has("detailTxt")) {
                            val detailTxt = json.getString("detailTxt")
                            if (detailTxt.isNotEmpty()) {
                                utils.append(detailTxt).setClickSpan(object : ClickableSpan() {
                                    override fun onClick(widget: View) {
                                        XUtils.dealUrlJump(activity, json.getString("url"))
                                    }

                                    // Overrides the link look: a fixed colour and no underline.
                                    override fun updateDrawState(ds: TextPaint) {
                                        ds.color = Color.parseColor("#37A4F1")
                                        ds.isUnderlineText = false
                                    }
                                })
                            }
                        }

                        // The appends above only build the text; create() applies the result to
                        // tvContent, so it must come last.
                        utils.create()
                    }
                }
                5 -> {
                    val inflate = LayoutInflater.from(activity)
                        .inflate(R.layout.message_adapter_content_location, null, false)
                    holder.addMessageContentView(inflate)
                    holder.parent.setPadding(0, 0, 0, 0)
                    holder.parent.backgroundTintList = ColorStateList.valueOf(
                        SkinManager.getInstance().getColor(R.color.colorWhite)
                    )
                    val timLocationMessage = TimLocationMessage.convert2CustomMessage(element)
                    timLocationMessage?.let {
                        // desc is split on ",,". "A,,B" fills the main line with A and the sub
                        // line with B. "A" alone fills only the main line. Three or more parts set
                        // the main line and leave the sub line at its layout default.
                        val descStr = it.desc.split(",,")
                        inflate.findViewById<TextView>(R.id.location__loc_desc).text = descStr[0]
                        if (descStr.size == 2) {
                            inflate.findViewById<TextView>(R.id.location__loc_subDesc).text =
                                descStr[1]
                        }
                        // Builds a static map image request centred on the location and marked at
                        // it, passing longitude before latitude for both the centre and the
                        // marker.
                        val imgUrl = String.format(
                            "https://restapi.amap.com/v3/staticmap?location=%s,%s&zoom=17&size=1600*1200&markers=large,0x07c160,:%s,%s&key=YOUR_AMAP_KEY",
                            it.longitude, it.latitude, it.longitude, it.latitude
                        )
                        val locImageView = inflate.findViewById<ImageView>(R.id.location_picture)
                        GlideApp.with(locImageView).load(imgUrl).into(locImageView)
                        val lp = inflate.layoutParams
                        // Converts dp to pixels by hand. At density 2.0, width is 230 × 2 + 0.5 =
                        // 460.5, which becomes 460 px, and height becomes 360 px. The +0.5 rounds
                        // to the nearest pixel instead of truncating.
                        val scale = messageLayout.resources.displayMetrics.density
                        lp.width = (230 * scale + 0.5).toInt()
                        lp.height = (180 * scale + 0.5).toInt()
                        inflate.layoutParams = lp
                        // LocationMessageClickListener receives the decoded location.
                        inflate.setOnClickListener(LocationMessageClickListener(it))
                    }
                }
                6 -> {
                    val inflate = LayoutInflater.from(activity)
                        .inflate(R.layout.tim_test_custom_message_user_card, null, false)
                    holder.addMessageContentView(inflate)

                    holder.parent.setPadding(0, 0, 0, 0)
                    holder.parent.backgroundTintList = ColorStateList.valueOf(0)

                    // Only a MessageContentHolder exposes the row's root view. The card hides both
                    // avatars, the sending spinner and the read status so that it stands alone in
                    // the row.
                    if (holder is MessageContentHolder) {
                        val rootView = holder.rootView
                        val leftUserIcon =
                            rootView.findViewById<UserIconView>(com.tencent.qcloud.tim.uikit.R.id.left_user_icon_view)
                        val rightUserIcon =
                            rootView.findViewById<UserIconView>(com.tencent.qcloud.tim.uikit.R.id.right_user_icon_view)
                        leftUserIcon.isGone = true
                        rightUserIcon.isGone = true
                        val sendingProgress =
                            rootView.findViewById<ProgressBar>(com.tencent.qcloud.tim.uikit.R.id.message_sending_pb)
                        val sendingStatus =
                            rootView.findViewById<TextView>(com.tencent.qcloud.tim.uikit.R.id.is_read_tv)
                        sendingProgress.isGone = true
                        sendingStatus.isGone = true
                    }

                    // Each field is a view inside the user card, despite the tipsText names.
                    val tipsText1: TextView = inflate.findViewById(R.id.card_name)
                    val tipsText2: ImageView = inflate.findViewById(R.id.card_head)
                    val tipsText3: TextView = inflate.findViewById(R.id.card_age)
                    val tipsText4: ImageView = inflate.findViewById(R.id.card_vip)
                    val tipsText5: TextView = inflate.findViewById(R.id.card_goodess)
                    val tipsText6: TextView = inflate.findViewById(R.id.card_real)
                    val tipsText7: TextView = inflate.findViewById(R.id.card_text)
                    val tipsText9: ImageView = inflate.findViewById(R.id.card_icon)
                    val tipsText8: TextView = inflate.findViewById(R.id.card_loc)

                    inflate.setOnClickListener {
                        JumpUtil.jumpUserDetailActivity(activity, null, activity.chatInfo?.id, 0)
                    }

                    // The card is filled from the activity's chatUserDetail, not from the message.
                    // When that detail is null, every field keeps its layout default and only the
                    // click is set.
                    val chatUserDetail = activity.chatUserDetail
                    chatUserDetail?.apply {
                        tipsText1.text = nickname
                        GlideUtils.loadHead(tipsText2, id, null, false, true)
                        tipsText3.text = age
                        tipsText7.text =
                            if (user_info == "") "    无签名..." else "    $user_info..."

                        // When sex is 2, the age view is marked selected. goddess_real takes
                        // precedence over is_real, so at most one of the two badges appears.
                        // Otherwise the VIP badge and the rich icon background are used.
                        if (sex == 2) {//@女性用户
                            tipsText3.isSelected = true
                            if (goddess_real == 1) {
                                tipsText5.isVisible = true
                                tipsText5.isSelected = true
                            } else if (is_real() == 1) {
                                tipsText6.isVisible = true
                                tipsText6.isSelected = true
                            }
                            if (is_charming()) {
                                tipsText9.setBackgroundResource(R.drawable.message_video_goddess)
                            }

                        } else {
                            if (is_vip() == 1) {
                                tipsText4.isVisible = true
                            }

                            if (is_rich()) {
                                tipsText9.setBackgroundResource(R.drawable.message_video_regal)
                            }

                        }

                        if (!TextUtils.isEmpty(lat_lon) && BaseApplication.locationArea != null) {
                            val loc = lat_lon.split(",")
                            if (loc.size == 2) {
                                val distance: Float = AMapUtils.calculateLineDistance(
                                    LatLng(
                                        BaseApplication.locationArea.latitude,
                                        BaseApplication.locationArea.longitude
                                    ),
                                    LatLng(loc[0].toDouble(), loc[1].toDouble())
                                )
                                // Distances above 1000 m are shown in whole km, truncated: 1500 m
                                // gives 1km, while exactly 1000 m stays "1000m" and 999.7 m shows
                                // as 999m.
                                tipsText8.text = if (distance > 1000) {
                                    val allDis = (distance / 1000).toInt()
                                    "距离" + allDis + "km"
                                } else {
                                    "距离" + distance.toInt() + "m"
                                }
                            } else {
                                tipsText8.text = "   距离未知"
                            }
                        } else {
                            tipsText8.text = "   距离未知"
                        }
                    }
                    // The 330dp width works here for the same reason as in the order card, because
                    // the params are read after the view is attached.
                    val lp = inflate.layoutParams
                    lp.width = SizeUtils.dp2px(330f)
                    inflate.layoutParams = lp
                }
                // Tips card, drawn without a bubble, avatars or status.
                7 -> {
                    val timApplyMessage = TimApplyMessage.convert2CustomMessage(element)
                    val inflate = LayoutInflater.from(activity)
                        .inflate(R.layout.tim_test_custom_message_tips, null, false)
                    holder.addMessageContentView(inflate)
                    holder.parent.setPadding(0, 0, 0, 0)
                    holder.parent.backgroundTintList = ColorStateList.valueOf(0)

                    val tipsText1: TextView = inflate.findViewById(R.id.tips_text1)
                    val tipsText2: TextView = inflate.findViewById(R.id.tips_text2)
                    val tipsLink: TextView = inflate.findViewById(R.id.tips_link)

                    // gifIndex is reused as the index of a tip bean held by the activity. A null
                    // apply message yields no bean, and the texts keep their layout defaults.
                    val chatBean = timApplyMessage?.run {
                        activity.getChatBeanByIndex(this.gifIndex)
                    }
                    if (chatBean != null) {
                        tipsText1.text = chatBean.message
                        tipsText2.text = chatBean.link_text
                        tipsLink.text = chatBean.link_action

                        // For an "order" link when the activity's sex is 2, the fixed text
                        // replaces the bean's message and the link row is hidden. An empty
                        // link_action also hides the link row.
                        if (chatBean.link_action == "order" && activity.sex == 2) {
                            tipsText1.text = "喜欢的话可以让对方约你哟！"
                            tipsText2.isGone = true
                        }
                        if (chatBean.link_action == "") {
                            tipsText2.isGone = true
                        }
                    }

                    // The listener is set even when no bean was found. tipsLink holds link_action
                    // as its text and is handed to TipsClickListener.
                    tipsText2.setOnClickListener(TipsClickListener(this, tipsLink))

                    // Same row cleanup as the user card: avatars, the sending spinner and the read
                    // status are hidden.
                    if (holder is MessageContentHolder) {
                        val rootView = holder.rootView
                        val leftUserIcon =
                            rootView.findViewById<UserIconView>(com.tencent.qcloud.tim.uikit.R.id.left_user_icon_view)
                        val rightUserIcon =
                            rootView.findViewById<UserIconView>(com.tencent.qcloud.tim.uikit.R.id.right_user_icon_view)
                        leftUserIcon.isGone = true
                        rightUserIcon.isGone = true
                        val sendingProgress =
                            rootView.findViewById<ProgressBar>(com.tencent.qcloud.tim.uikit.R.id.message_sending_pb)
                        val sendingStatus =
                            rootView.findViewById<TextView>(com.tencent.qcloud.tim.uikit.R.id.is_read_tv)
                        sendingProgress.isGone = true
                        sendingStatus.isGone = true
                    }

                }
            }
        } catch (e: Exception) {
            // The message id in the log ties the failure to the row whose drawing stopped.
            LogUtils.e("CustomMessageDraw", "msgId=${info.id}", e)
        }
    }
}
