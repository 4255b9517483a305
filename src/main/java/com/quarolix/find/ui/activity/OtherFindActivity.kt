/*
 * Shows a paged list of feed posts, either another user's when the launching intent carries a
 * "uid" extra or the current user's own feed when it doesn't. initEventAndData picks one of two
 * adapters by that null check. Both adapters fill the header through loadUser and rebuild each
 * row's content area by post type: an order card, an image grid or a video player. Refresh,
 * load-more and onResume set the page counter and ask the view model for that page, and the
 * listData observer either replaces or appends rows depending on the same counter. Row actions
 * call the view model with callbacks that change the FindItem in place and rebind the row.
 */
package com.quarolix.find.ui.activity

import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import com.airbnb.lottie.LottieAnimationView
import com.amap.api.maps2d.AMapUtils
import com.amap.api.maps2d.model.LatLng
import com.amap.api.services.core.PoiItem
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.imsdk.TIMConversation
import com.tencent.imsdk.TIMManager
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit
import com.quarolix.base.BaseApplication
import com.quarolix.base.bean.find.FindItem
import com.quarolix.base.bean.find.FindLike
import com.quarolix.base.bean.order.OrderInfo
import com.quarolix.base.glide.GlideUtils
import com.quarolix.base.mv.mvvm.MvvmActivity
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.oss.OssManager
import com.quarolix.base.roomdata.XDatabase
import com.quarolix.base.skin.SkinManager
import com.quarolix.base.ui.activity.VideoPlayActivity
import com.quarolix.base.ui.dialog.ChoiceDialog
import com.quarolix.base.utils.AmapUtils
import com.quarolix.base.utils.DialogUtil
import com.quarolix.base.utils.JumpUtil
import com.quarolix.base.utils.TimeUtil
import com.quarolix.base.utils.XUtils
import com.quarolix.base.widget.player.MyJzvdStd
import com.quarolix.find.R
import com.quarolix.find.ui.player.FeedChildAttachStateChangeListener
import com.quarolix.find.ui.player.FeedScrollListener
import com.quarolix.find.ui.widget.FriendsImageLayout
import com.quarolix.find.viewmodel.activity.OtherFindViewModel

class OtherFindActivity : MvvmActivity<OtherFindViewModel>() {

    override fun getViewModelClass() = OtherFindViewModel::class.java
    override fun getLayout() = R.layout.find_activity_other_find

    /**
     * Assigned once in initEventAndData in both branches before it is attached to the
     * RecyclerView, so the observer and the like callbacks can read it without a null check.
     */
    private lateinit var mAdapter: BaseQuickAdapter<FindItem, BaseViewHolder>
    /**
     * Null selects the own-feed mode (the "my" layout, with delete and release buttons). A value
     * selects the other-user mode and is passed to every list request.
     */
    private var uid: String? = null
    /**
     * One-based page of the last list request. The listData observer reads it to decide between
     * replacing and appending, so it must be set before getListData is called.
     */
    private var page = 1
    /**
     * Wires the toolbar, the paging listeners, the mode-specific adapter with its click handling,
     * the empty view and the list observer. No list request is made here; the first one comes from
     * onResume.
     */
    override fun initEventAndData() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        uid = intent.getStringExtra("uid")
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)

        // Pull-to-refresh restarts at page 1, so the observer will replace the whole list rather
        // than append to it.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            page = 1
            mViewModel.getListData(page, uid)
        }
        // Load-more moves the page forward before the request. The observer then appends only a
        // non-empty result.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            page++
            mViewModel.getListData(page, uid)
        }

        // The mode is fixed for the life of the screen. The two branches differ in row layout,
        // action buttons and how a like result is written back.
        if (uid != null) {
            mAdapter = object : BaseQuickAdapter<FindItem, BaseViewHolder>(R.layout.find_item_fragment_sub) {
                // This overload handles partial rebinds. A notifyItemChanged(position, "like")
                // from the like callback lands here and refreshes only the count and the selected
                // state, without rebuilding the content area or reloading the avatar.
                override fun convert(helper: BaseViewHolder, item: FindItem, payloads: List<Any>) {
                    payloads.forEach {
                        if (it == "like") {
                            helper.setText(R.id.btnClickLike, "${item.give_number}")
                            val textView = helper.getView<TextView>(R.id.btnClickLike)
                            textView.isSelected = (item.is_like == 1)
                        }
                    }
                    super.convert(helper, item, payloads)
                }

                // Full bind. The header comes first, then the content area is cleared and rebuilt
                // for this item's dt_type: 3 is an order card, 1 an image grid, 2 a video, and
                // anything else gets only its text.
                override fun convert(helper: BaseViewHolder, item: FindItem) {
                    loadUser(helper, item)
                    // The follow and chat buttons are always hidden in this list, whatever the
                    // item holds.
                    helper.setVisible(R.id.btnAttention, false)
                    helper.setVisible(R.id.btnPrivateChat, false)
                    val contentLayout = helper.getView<LinearLayout>(R.id.contentLayout)
                    // Recycled holders still hold the children added for a previous item, so they
                    // are removed before any new view is added.
                    contentLayout.removeAllViews()

                    if (item.dt_type == 3) {
                        // Order cards get a 12-pixel inset and a card background. The non-order
                        // branch undoes both, because a holder can move between the two kinds.
                        contentLayout.setPadding(12, 12, 12, 12)
                        contentLayout.setBackgroundResource(R.drawable.find_list_order_bg)
                        item.order_object?.let { order ->
                            if (order.pro_type == 0) {
                                val view = View.inflate(this@OtherFindActivity, R.layout.find_item_fragment_sub_order, null)
                                // Takes the string form of order.item and strips square brackets.
                                // For example, a list printed as "[a, b]" shows as "a, b".
                                view.findViewById<TextView>(R.id.theme).text = "${order.item}".replace("[", "").replace("]", "")
                                view.findViewById<TextView>(R.id.time).text = TimeUtil.getDayStr(order.start_time, order.end_time, order.duration)
                                // The place is resolved once. The lookup result is stored on the
                                // order, so later rebinds of the same item go straight to
                                // setPoiAddress without another search.
                                if (order.poiItem == null) {
                                    // The callback is asynchronous and writes into the view
                                    // inflated for this bind.
                                    AmapUtils.poiSearchById(this@OtherFindActivity, order.poiid) {
                                        order.poiItem = it
                                        setPoiAddress(it, view.findViewById(R.id.address))
                                    }
                                } else {
                                    setPoiAddress(order.poiItem!!, view.findViewById(R.id.address))
                                }
                                view.findViewById<TextView>(R.id.price).text = String.format("%s/人", order.reward_price)
                                // Appends the bracketed note only when demand is 1.
                                view.findViewById<TextView>(R.id.number).text = "需${order.number}位女生" + (if (order.demand == 1) "(需礼仪性饮酒)" else "")
                                contentLayout.addView(view)
                            } else if (order.pro_type == 1) {
                                val view = View.inflate(this@OtherFindActivity, R.layout.find_item_fragment_sub_order_v, null)
                                // Builds a span of the price (falling back to "300" when
                                // reward_price is null), a coin image and a per-minute suffix.
                                SpanUtils.with(view.findViewById(R.id.price)).append(order.reward_price
                                        ?: "300").appendImage(com.quarolix.find.R.drawable.base_ic_x_coin_s, 2).append("/分钟").create()
                                contentLayout.addView(view)

                            }

                            // Reads the logged-in user's sex from the local database. It falls
                            // back to 1 when there is no database, DAO or stored user.
                            val sex = XDatabase.getAppDataBase(this@OtherFindActivity)?.userDao()?.one()?.sex ?: 1
                            // The signup button only appears for orders aimed at the viewer's sex.
                            // After that, an existing application shows the cancel label, and an
                            // order with status 1 shows the signup label. In every other case the
                            // button is hidden, and the click handler depends on this exact text.
                            if (order.sex_type != sex) {
                                helper.setVisible(R.id.btnFlirt, false)
                            } else {
                                if (order.is_apply == 1) {
                                    helper.setVisible(R.id.btnFlirt, true)
                                    helper.setText(R.id.btnFlirt, "取消")
                                } else if (order.status == 1) {
                                    helper.setVisible(R.id.btnFlirt, true)
                                    helper.setText(R.id.btnFlirt, "我要报名")
                                } else {
                                    helper.setVisible(R.id.btnFlirt, false)
                                }
                            }
                        }
                    } else {
                        // Clears the order-card styling a recycled holder may still carry.
                        contentLayout.background = null
                        contentLayout.setPadding(0, 0, 0, 0)
                        // Posts that aren't orders never show the signup button.
                        helper.setVisible(R.id.btnFlirt, false)
                        if (!TextUtils.isEmpty(item.content)) {
                            // The text view is created per bind with the skin's text colour and
                            // 15sp size. Its 20-pixel bottom padding separates it from the media
                            // added below.
                            TextView(helper.itemView.context).apply {
                                text = item.content
                                setTextColor(SkinManager.getInstance().getColor(R.color.text_black))
                                setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                                contentLayout.addView(this)
                                setPadding(0, 0, 0, 20)
                            }
                        }

                        // Media is added only when the list is non-empty. Image posts pass the
                        // whole list and the ratio to the grid, while video posts use only the
                        // first URL.
                        if (item.img_video.isNotEmpty()) {
                            if (item.dt_type == 1) {
                                val friendsImageLayout = FriendsImageLayout(this@OtherFindActivity)
                                contentLayout.addView(friendsImageLayout)
                                friendsImageLayout.setImageUrls(item.img_video, item.ratio)
                            } else if (item.dt_type == 2) {
                                val view = View.inflate(this@OtherFindActivity, R.layout.find_item_video, null)
                                contentLayout.addView(view)
                                view.findViewById<MyJzvdStd>(R.id.videoPlayer).apply {
                                    val videourl = item.img_video[0]
                                    setUp(videourl, "")
                                    setRatio(item.ratio)
                                    // The player's own fullscreen button is rerouted to open the
                                    // URL in a separate player screen.
                                    fullscreenButton.setOnClickListener {
                                        VideoPlayActivity.start(it.context, videourl)
                                    }
                                }
                            }
                        }
                    }
                }
            }.apply {
                // These child ids are registered for clicks, and the listener below branches on
                // view.id for each of them.
                addChildClickViewIds(R.id.head, R.id.btnMore, R.id.btnFlirt, R.id.btnClickLike)
                // Every tap disables the tapped view and re-enables it one second later, which
                // blocks repeated taps. The same delayed task also hides any loading indicator, so
                // the loading dialog closes after that second even if a request is still running.
                setOnItemChildClickListener { _, view, position ->
                    view.isEnabled = false
                    view.postDelayed({
                        view.isEnabled = true
                        hideLoading()
                    }, 1000)

                    // The item is read by adapter position at tap time. Callbacks below keep this
                    // position and this object and update them in place.
                    val item = data[position] as FindItem
                    when (view.id) {
                        R.id.head -> {
                            // Tapping the avatar just closes this screen.
                            finish()
                        }
                        R.id.btnMore -> {
                            // Two-choice menu: the first choice leads to blocking, the second to
                            // reporting.
                            ChoiceDialog.newInstance("拉黑", "举报")
                                    .setOnClickListener(
                                            View.OnClickListener {
                                                // Re-enables the More button right away instead of
                                                // waiting out the one-second lock.
                                                view.isEnabled = true
                                                when (it.id) {
                                                    R.id.choice1 -> {
                                                        // Confirmation before blocking. Only the positive
                                                        // button calls the view model; any other button just
                                                        // dismisses the dialog.
                                                        DialogUtil.showAlertDialog(this@OtherFindActivity,
                                                                "提示",
                                                                "确定要拉黑用户 ${item.nickname}?\n拉黑后将无法与其互动哟！",
                                                                null,
                                                                "取消",
                                                                false,
                                                                false,
                                                                null,
                                                                false,
                                                                DialogInterface.OnClickListener { dialog, which ->
                                                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                                                        // On success, every IM conversation whose peer
                                                                        // equals the post's uid is deleted, and then the
                                                                        // screen closes, since this whole feed belongs to
                                                                        // the blocked user.
                                                                        mViewModel.blockAsync(item.uid, CallBack.Builder<Any>({
                                                                            //删除对话
                                                                            val conversationList: MutableList<TIMConversation> = TIMManager.getInstance().conversationList
                                                                            // The whole conversation list is scanned, so a match
                                                                            // anywhere in it triggers the deletion.
                                                                            for (conversation in conversationList) {
                                                                                if (conversation.peer == item.uid) {
                                                                                    ConversationManagerKit.getInstance().deleteConversation(item.uid, false)
                                                                                }
                                                                            }
                                                                            finish()
                                                                        }))
                                                                    } else {
                                                                        dialog.dismiss()
                                                                    }
                                                                }, null)


                                                    }
                                                    // Report flow: the user picks a reason from the
                                                    // string array, and the chosen text is sent with the
                                                    // post id.
                                                    R.id.choice2 -> {   //举报
                                                        val items: Array<String> = resources.getStringArray(R.array.base_to_report)
                                                        DialogUtil.showSingleChoiceDialog(this@OtherFindActivity, "选择举报内容", items, null, DialogInterface.OnClickListener { dialog, which ->
                                                            mViewModel.sendReportFind(item.id, items[which])
                                                        })

                                                    }
                                                }
                                            }).show(supportFragmentManager)
                        }

                        // Like toggling starts with an immediate local animation, then sends the
                        // request. The server result then overwrites the item's like flag and
                        // count.
                        R.id.btnClickLike -> {
                            // The tag was set in loadUser to the row's animation view. Without it,
                            // only the request is sent.
                            if (view.tag is LottieAnimationView) {
                                val lott = view.tag as LottieAnimationView
                                // Not yet liked: the text button is hidden while the animation
                                // plays.
                                if (!view.isSelected) {
                                    view.visibility = View.INVISIBLE
                                    lott.visibility = View.VISIBLE
                                    lott.playAnimation()
                                    // Listeners from earlier taps are removed first, so only one
                                    // completion handler runs per play.
                                    lott.removeAllUpdateListeners()
                                    lott.addAnimatorUpdateListener {
                                        // When the last frame is reached, both views are shown
                                        // again and the button's drawable is tinted transparent,
                                        // leaving the animation's heart in its place.
                                        if (it.animatedFraction == 1f) {
                                            lott.visibility = View.VISIBLE
                                            view.visibility = View.VISIBLE
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                (view as TextView).compoundDrawableTintList = ColorStateList.valueOf(Color.TRANSPARENT)
                                            }
                                        }
                                    }
                                } else {
                                    // Already liked: the visual state is reverted at once, and the
                                    // request result then decides the final state.
                                    view.isSelected = false
                                    lott.visibility = View.INVISIBLE
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        (view as TextView).compoundDrawableTintList = null
                                    }
                                }
                            }
                            // The success callback copies the server's like flag and total onto
                            // the item. It then rebinds with the "like" payload, which goes to the
                            // partial convert above.
                            mViewModel.findLikeAsync(item.id, object : CallBack<FindLike>() {
                                override fun onSuccess(data: FindLike) {
                                    data.apply {
                                        view.isEnabled = true
                                        item.is_like = is_like
                                        item.give_number = number
                                        mAdapter.notifyItemChanged(position, "like")
                                    }
                                }
                            })

                        }
                        // The action is chosen by the button's current text, which the bind logic
                        // above set from is_apply and status.
                        R.id.btnFlirt -> {
                            if (view is TextView) {
                                val text = view.text
                                val order: OrderInfo? = item.order_object
                                when (text) {
                                    "取消" -> {
                                        showLoading()
                                        // A first cancel attempt passes 0. If it fails, the error
                                        // message is shown in a confirmation dialog, and on the
                                        // positive button the cancel is sent again with 1.
                                        mViewModel.cancelOrder(order?.id, 0, CallBack.Builder<Any>({
                                            hideLoading()
                                            // After a successful cancel, is_apply is cleared and
                                            // the row is rebound, so the button goes back to the
                                            // signup label if status is still 1.
                                            item.order_object?.is_apply = 0
                                            notifyItemChanged(position)
                                        }, {
                                            hideLoading()
                                            DialogUtil.showAlertDialog(view.context,
                                                    "提示",
                                                    it?.message,
                                                    null,
                                                    "取消",
                                                    false,
                                                    false,
                                                    null,
                                                    false,
                                                    DialogInterface.OnClickListener { dialog, which ->
                                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                                            // This second attempt only hides the loader on
                                                            // failure; nothing else changes.
                                                            showLoading()
                                                            mViewModel.cancelOrder(order?.id, 1, CallBack.Builder<Any>({
                                                                hideLoading()
                                                                item.order_object?.is_apply = 0
                                                                notifyItemChanged(position)
                                                            }, {
                                                                hideLoading()
                                                            }))
                                                        }
                                                        // Dismisses the dialog whichever button was pressed.
                                                        dialog.dismiss()
                                                    }, null)
                                        }))
                                    }
                                    "我要报名" -> {
                                        showLoading()
                                        // After a successful signup, is_apply is set to 1 and the
                                        // row is rebound, so the button now shows the cancel
                                        // label. A confirmation dialog follows.
                                        mViewModel.acceptOrderAsync(order?.id, CallBack.Builder<String>({
                                            hideLoading()
                                            // Re-enables the button as soon as the result arrives,
                                            // without waiting for the one-second lock.
                                            view.isEnabled = true
                                            order?.is_apply = 1
                                            notifyItemChanged(position)
                                            DialogUtil.showAlertDialog(this@OtherFindActivity,
                                                    "提示",
                                                    "报名成功，请耐心等待结果！",
                                                    null,
                                                    null,
                                                    false,
                                                    false,
                                                    null,
                                                    false,
                                                    DialogInterface.OnClickListener { dialogInterface, position ->
                                                        dialogInterface.dismiss()
                                                    }, null)

                                        }, {
                                            // On failure, only the loader is hidden and the row
                                            // stays as it was.
                                            hideLoading()
                                        }))
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } else {
            // Own-feed mode: the title is changed and a release button is shown that opens the
            // post-creation screen.
            findViewById<Toolbar>(R.id.toolbar).title = "我的动态"
            findViewById<TextView>(R.id.btnReleaseFind).visibility = View.VISIBLE
            findViewById<TextView>(R.id.btnReleaseFind).setOnClickListener {
                JumpUtil.jumpReleaseFindActivity()
            }
            // The own-feed adapter has no payload overload. Its like callback writes straight into
            // the tapped view instead of rebinding the row.
            mAdapter = object : BaseQuickAdapter<FindItem, BaseViewHolder>(R.layout.find_item_fragment_sub_my) {

                // Same content-building steps as the other adapter, but there are no signup button
                // rules. Order cards are only displayed here.
                override fun convert(helper: BaseViewHolder, item: FindItem) {
                    loadUser(helper, item)
                    helper.getView<LinearLayout>(R.id.contentLayout).apply {
                        removeAllViews()
                        // An order post gets the card inset and background. Other posts have them
                        // cleared below, because holders are recycled.
                        if (item.dt_type == 3) {
                            setPadding(12, 12, 12, 12)
                            setBackgroundResource(R.drawable.find_list_order_bg)
                            item.order_object?.let { order ->
                                if (order.pro_type == 0) {
                                    val view = View.inflate(this@OtherFindActivity, R.layout.find_item_fragment_sub_order, null)
                                    view.findViewById<TextView>(R.id.theme).text = "${order.item}".replace("[", "").replace("]", "")
                                    view.findViewById<TextView>(R.id.time).text = TimeUtil.getDayStr(order.start_time, order.end_time, order.duration)
                                    // The POI search runs only while the order has no stored
                                    // poiItem. Its result is cached on the order for later binds.
                                    if (order.poiItem == null) {
                                        AmapUtils.poiSearchById(this@OtherFindActivity, order.poiid) {
                                            order.poiItem = it
                                            setPoiAddress(it, view.findViewById(R.id.address))
                                        }
                                    } else {
                                        setPoiAddress(order.poiItem!!, view.findViewById(R.id.address))
                                    }
                                    view.findViewById<TextView>(R.id.price).text = String.format("%s/人", order.reward_price)
                                    view.findViewById<TextView>(R.id.number).text = "需${order.number}位女生" + (if (order.demand == 1) "(需礼仪性饮酒)" else "")
                                    addView(view)
                                } else if (order.pro_type == 1) {
                                    val view = View.inflate(this@OtherFindActivity, R.layout.find_item_fragment_sub_order_v, null)
                                    // The per-minute price also falls back to "300" when
                                    // reward_price is null.
                                    SpanUtils.with(view.findViewById(R.id.price)).append(order.reward_price
                                            ?: "300").appendImage(com.quarolix.find.R.drawable.base_ic_x_coin_s, 2).append("/分钟").create()
                                    addView(view)
                                }
                            }
                        } else {
                            // Clears order-card styling left from a previous item in this holder.
                            background = null
                            setPadding(0, 0, 0, 0)
                            if (!TextUtils.isEmpty(item.content)) {
                                TextView(helper.itemView.context).apply {
                                    text = item.content
                                    setTextColor(SkinManager.getInstance().getColor(R.color.text_black))
                                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                                    addView(this)
                                    setPadding(0, 0, 0, 20)
                                }

                            }

                            // Images go to the grid, and for video only the first URL is played.
                            if (item.img_video.isNotEmpty()) {
                                if (item.dt_type == 1) {
                                    val friendsImageLayout = FriendsImageLayout(this@OtherFindActivity)
                                    addView(friendsImageLayout)
                                    friendsImageLayout.setImageUrls(item.img_video, item.ratio)
                                } else if (item.dt_type == 2) {
                                    val view = View.inflate(this@OtherFindActivity, R.layout.find_item_video, null)
                                    addView(view)
                                    view.findViewById<MyJzvdStd>(R.id.videoPlayer).apply {
                                        val videourl = item.img_video[0]
                                        setUp(videourl, "")
                                        setRatio(item.ratio)
                                        // Fullscreen opens the separate player screen with the
                                        // same URL.
                                        fullscreenButton.setOnClickListener {
                                            VideoPlayActivity.start(it.context, videourl)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }.apply {
                // The own feed offers avatar, delete and like actions; there are no More or signup
                // buttons.
                addChildClickViewIds(R.id.head, R.id.btnDelete, R.id.btnClickLike)
                // Same one-second tap lock as the other list. The delayed task also hides the
                // loader.
                setOnItemChildClickListener { _, view, position ->
                    view.isEnabled = false
                    view.postDelayed({
                        view.isEnabled = true
                        hideLoading()
                    }, 1000)

                    val item = data[position] as FindItem
                    when (view.id) {
                        R.id.head -> {
                            // The avatar closes the screen here too.
                            finish()
                        }

                        // Same local animation as in the other list, but the server result only
                        // updates the tapped view. The FindItem's is_like and give_number stay
                        // unchanged, so a later full rebind shows the older values.
                        R.id.btnClickLike -> {
                            if (view.tag is LottieAnimationView) {
                                val lott = view.tag as LottieAnimationView
                                if (!view.isSelected) {
                                    view.visibility = View.INVISIBLE
                                    lott.visibility = View.VISIBLE
                                    lott.playAnimation()
                                    lott.removeAllUpdateListeners()
                                    lott.addAnimatorUpdateListener {
                                        if (it.animatedFraction == 1f) {
                                            lott.visibility = View.VISIBLE
                                            view.visibility = View.VISIBLE
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                (view as TextView).compoundDrawableTintList = ColorStateList.valueOf(Color.TRANSPARENT)
                                            }
                                        }
                                    }
                                } else {
                                    view.isSelected = false
                                    lott.visibility = View.INVISIBLE
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        (view as TextView).compoundDrawableTintList = null
                                    }
                                }
                            }
                            mViewModel.findLikeAsync(item.id, object : CallBack<FindLike>() {
                                override fun onSuccess(data: FindLike) {
                                    data.apply {
                                        view.isEnabled = true
                                        // Sets selection and count text directly from the
                                        // response.
                                        view.isSelected = (is_like == 1)
                                        if (view is TextView) view.text = "$number"
                                    }
                                }
                            })
                        }

                        // Asks for confirmation, and the dialog is dismissed before the choice is
                        // checked. Only the positive button deletes.
                        R.id.btnDelete -> {
                            DialogUtil.showAlertDialog(view.context,
                                    "提示",
                                    "确定要删除动态？",
                                    null,
                                    "取消",
                                    false,
                                    false,
                                    null,
                                    false,
                                    DialogInterface.OnClickListener { dialog, which ->
                                        dialog.dismiss()
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            showLoading()
                                            // After the server delete succeeds, the row is removed
                                            // from the adapter and each media URL is also deleted
                                            // from OSS storage.
                                            mViewModel.delFind(item.id, object : CallBack<Any>() {
                                                override fun onSuccess(data: Any) {
                                                    hideLoading()
                                                    remove(item)
                                                    val ossService = OssManager.getOssService()
                                                    item.img_video.forEach {
                                                        // The object key is the URL with the base OSS URL
                                                        // removed. For example, a URL equal to base plus
                                                        // "a/b.jpg" becomes "a/b.jpg". No callback is
                                                        // passed, so the result of the deletion is not
                                                        // handled.
                                                        ossService.asyncDeleteObject(it.replace(XUtils.getBaseOssUrl(), ""), null)
                                                    }
                                                }
                                            })
                                        }
                                    }, null)
                        }
                    }
                }
            }
        }

        // The adapter is attached only after a branch has built it, and the feed listeners are
        // added after it.
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        findViewById<RecyclerView>(R.id.recyclerView).addOnChildAttachStateChangeListener(FeedChildAttachStateChangeListener())
        findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(FeedScrollListener())

        // The empty layout has to be set before emptyLayout is read below. Otherwise that property
        // is null and the hint is never customised.
        mAdapter.setEmptyView(R.layout.base_empty_list)
        mAdapter.emptyLayout?.let {
            if (uid != null) {
                // Other-user mode shows a plain "nothing posted yet" hint.
                it.findViewById<TextView>(R.id.emptyHint)?.text = "Ta还没有发布动态！"
            } else {
                // The own feed shows an underlined blue prompt. The whole empty layout becomes a
                // link to the post-creation screen.
                it.findViewById<TextView>(R.id.emptyHint)?.text = SpanUtils().append("发布动态").setUnderline().setForegroundColor(Color.BLUE)
                        .append("能吸引更多异性哦").create()

                it.setOnClickListener {
                    JumpUtil.jumpReleaseFindActivity()
                }
            }
        }


        // Each result is applied according to the current page. Page 1 replaces the data (null
        // leaves it untouched), and a later page appends only when it is non-empty. An empty later
        // page adds nothing.
        mViewModel.listData.observe(this, Observer {
            it?.let { list ->
                if (page == 1) mAdapter.setNewData(list)
                else if (list.isNotEmpty()) mAdapter.addData(list)
            }
            // Closes whichever indicator is active. A result that arrives while a load-more is
            // running ends the load-more; otherwise the refresh indicator is finished, even if
            // none was running.
            if (findViewById<SmartRefreshLayout>(R.id.refreshLayout).isLoading) {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            } else {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            }
        })
    }

    /**
     * Sets the text view to the place title followed by the straight-line distance from the app's
     * last known location. Tapping the text opens the map screen at that point.
     */
    fun setPoiAddress(data: PoiItem, textView: TextView?) {
        // When no location is known, the distance part becomes an "unknown" label.
        val distance = if (BaseApplication.locationArea != null) {
            val distance = AMapUtils.calculateLineDistance(
                    LatLng(data.latLonPoint.latitude, data.latLonPoint.longitude),
                    LatLng(BaseApplication.locationArea!!.latitude, BaseApplication.locationArea!!.longitude))
            // Over 1000 metres is shown in whole kilometres, truncated. For example, 2500.0 m
            // shows as 2 km and 1999 m as 1 km. Otherwise whole metres are shown, so 800.7 m shows
            // as 800 m.
            if (distance > 1000) {
                " 距你" + (distance / 1000).toInt() + "km"
            } else {
                " 距你" + distance.toInt() + "m"
            }
        } else " 距离未知"
        // The text view may be null; in that case nothing is shown and no click listener is set.
        textView?.text = "${data.title}$distance"
        textView?.setOnClickListener {
            // The label passed to the map is the title and the snippet joined by two commas.
            JumpUtil.jumpMapActivity(data.latLonPoint.latitude, data.latLonPoint.longitude, "${data.title},,${data.snippet}")
        }
    }

    /**
     * Fills the row header shared by both adapters (avatar, name, age, badges, city, time and like
     * count). It also links the like button to its animation view through the tag that the click
     * handlers read.
     */
    fun loadUser(helper: BaseViewHolder, item: FindItem) {

        val head = helper.getView<ImageView>(R.id.head)
        // The header version is passed with the uid. Going by the name, a new value would lead to
        // a new avatar image.
        GlideUtils.loadHead(head, item.uid, item.header_version, false, true)
        helper.setText(R.id.name, item.nickname)
        helper.setText(R.id.sexFlag, item.age)
        // The age label's selected state is true only for sex 2, so its selected styling can
        // differ.
        helper.getView<TextView>(R.id.sexFlag).isSelected = item.sex == 2
        // user_type 2 chooses a level badge: level 2 and level 3 have their own drawables, and any
        // other level uses the first one. VIP users who aren't type 2 get the VIP badge.
        if (item.user_type == 2) {
            val resId = when (item.server_level) {
                2 -> R.drawable.user_type2_2
                3 -> R.drawable.user_type2_3
                else -> R.drawable.user_type2_1
            }
            helper.setImageResource(R.id.userType, resId)
            helper.setGone(R.id.userType, true)
        } else if (item.is_vip == 1) {
            helper.setImageResource(R.id.userType, R.drawable.user_type1)
            helper.setGone(R.id.userType, false)
        } else {
            helper.setGone(R.id.userType, true)
        }

        // Each flag is hidden unless its condition holds, and its selected state follows the same
        // condition.
        helper.setGone(R.id.realityFlag, item.is_real == 0)
        helper.setGone(R.id.goddessFlag, item.goddess_real != 1)
        helper.getView<TextView>(R.id.realityFlag).isSelected = item.is_real == 1
        helper.getView<TextView>(R.id.goddessFlag).isSelected = item.goddess_real == 1
        helper.setText(R.id.city, item.address)
        helper.setText(R.id.time, item.time_text)
        helper.setText(R.id.btnClickLike, "${item.give_number}")

        val lott = helper.getView<LottieAnimationView>(R.id.likeAnimationView)
        // Jumps the animation to its last frame, so a liked row shows the finished heart without
        // replaying it on every bind.
        lott.progress = 1f
        val textView = helper.getView<TextView>(R.id.btnClickLike)
        // The click handlers get the animation view from this tag.
        textView.tag = lott
        // Liked rows show the animation and make the text button's drawable transparent. Other
        // rows hide the animation and clear the tint. The tint is only changed on API 23 and
        // above.
        textView.isSelected = (item.is_like == 1)
        textView.visibility = View.VISIBLE
        when (item.is_like) {
            1 -> {
                lott.visibility = View.VISIBLE
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    textView.compoundDrawableTintList = ColorStateList.valueOf(Color.TRANSPARENT)
                }
            }
            else -> {
                lott.visibility = View.INVISIBLE
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    textView.compoundDrawableTintList = null
                }
            }
        }
    }

    /**
     * Each resume restarts at page 1 and reloads, so the list also refreshes after returning from
     * the post-creation screen.
     */
    override fun onResume() {
        super.onResume()
        page = 1
        mViewModel.getListData(page, uid)
    }

    /**
     * Jzvd.backPress gets the first chance to handle back, for example to leave its fullscreen.
     * The screen closes only when it doesn't handle it.
     */
    override fun onBackPressed() {
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    /**
     * Every video player is released whenever the screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        Jzvd.releaseAllVideos()
    }
}
