/*
 * Wires up one feed list screen: it binds the adapter to the RecyclerView, handles every button
 * inside a feed item, and drives paging through the refresh layout and the view model's listData.
 * The captured local page is shared by the refresh, load-more, filter and listData callbacks: "0"
 * means first page (replace and cache), anything else is the id of the last loaded item (append).
 * A disk cache of the first page is read and posted to listData before the observer is registered,
 * so cached items appear before the network reply. Follow changes travel through the
 * "findAttention" bus key and come back to the observer at the end.
 */
package com.quarolix.find.ui.helper

import android.animation.ValueAnimator
import android.app.Activity
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.CacheDiskUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.imsdk.TIMManager
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit
import com.quarolix.base.bean.BaseBean
import com.quarolix.base.bean.find.FindAttention
import com.quarolix.base.bean.find.FindItem
import com.quarolix.base.bean.find.FindLike
import com.quarolix.base.bean.order.OrderInfo
import com.quarolix.base.bean.user.UserDetail
import com.quarolix.base.bus.LiveDataBus
import com.quarolix.base.mv.base.BaseFragment
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.roomdata.XDatabase
import com.quarolix.base.ui.dialog.ChoiceDialog
import com.quarolix.base.utils.DialogUtil
import com.quarolix.base.utils.JumpUtil
import com.quarolix.base.utils.PermissionHelper
import com.quarolix.base.utils.TouristsUtils
import com.quarolix.base.utils.UserUtil
import com.quarolix.find.R
import com.quarolix.find.ui.adapter.FindSubListAdapter
import com.quarolix.find.ui.player.FeedChildAttachStateChangeListener
import com.quarolix.find.ui.player.FeedScrollListener
import com.quarolix.find.viewmodel.FindViewModel

object FindHelper {
    @JvmStatic
    fun mainInitEvent(
        mActivity: Activity?,
        fragment: BaseFragment,
        mView: View,
        mAdapter: FindSubListAdapter,
        mViewModel: FindViewModel?,
        isTourists: Boolean
    ) {
        val refreshLayout = mView.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        val recyclerView = mView.findViewById<RecyclerView>(R.id.recyclerView)
        // Paging cursor, not a page number: "0" requests the first page, later values are the id
        // of the last item shown, and the listData observer compares it with "0" to choose between
        // replacing and appending.
        var page = "0"
        //判断是否为关注类型
        val options = if (fragment.arguments?.getString("title") == "关注") 0 else 1

        recyclerView.layoutManager = LinearLayoutManager(mActivity)
        recyclerView.adapter = mAdapter

        //设置空页面占位
        mAdapter.setEmptyView(R.layout.base_empty_list)
        val emptyLayout = mAdapter.emptyLayout
        emptyLayout?.findViewById<TextView>(R.id.emptyHint)?.text = if (options==0) "没有关注的动态" else "没有动态"
        //item按钮点击事件
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (isTourists) {
                // Guest users are sent to login before any item action runs, so none of the
                // branches below ever run for them.
                TouristsUtils.toLogin(mActivity)
                return@setOnItemChildClickListener
            }
            //防止按钮连续点击
            view.isEnabled = false
            // Re-enables the button and hides any loading after 1000 ms as a fallback; several
            // success callbacks below re-enable it sooner.
            view.postDelayed({
                view.isEnabled = true
                fragment.hideLoading()
            }, 1000)


            val item = adapter.data[position] as FindItem
            when (view.id) {
                R.id.head -> {
                    // An anonymous order post (dt_type 3 with anonymous 1) hides its author's
                    // profile from everyone except the author.
                    if (item.dt_type == 3 && item.order_object?.anonymous == 1 && item.uid != UserUtil.getUid()) {
                        ToastUtils.showShort("不能查看匿名用户信息！")
                        return@setOnItemChildClickListener
                    }
                    // Tapping your own avatar does nothing.
                    if (item.uid != UserUtil.getUid())
                        JumpUtil.jumpUserDetailActivity(mActivity, null, item.uid, item.sex)
                }
                R.id.btnMore -> {
                    ChoiceDialog.newInstance("拉黑", "举报").setOnClickListener {
                        // The dialog re-enables the button as soon as a choice is made, without
                        // waiting for the debounce delay.
                        view.isEnabled = true
                        when (it.id) {
                            R.id.choice1 -> {
                                DialogUtil.showAlertDialog(mActivity,
                                    "提示",
                                    "确定要拉黑用户 ${item.nickname}?\n拉黑后将无法与其互动哟！",
                                    cancelText = "取消",
                                    listener = DialogInterface.OnClickListener { di, i ->
                                        if (i == DialogInterface.BUTTON_POSITIVE) {
                                            //拉黑
                                            mViewModel?.blockAsync(item.uid, CallBack.Builder({
                                                // After a successful block, every item from that
                                                // user is removed, not just the tapped one, so the
                                                // whole list is redrawn.
                                                mAdapter.data.removeAll {
                                                    it.uid == item.uid
                                                }
                                                mAdapter.notifyDataSetChanged()
                                                //删除IM会话
                                                val instance = TIMManager.getInstance()
                                                val conversationList = instance.conversationList
                                                // Removes any IM conversation whose peer is the
                                                // blocked user; the second argument of
                                                // deleteConversation is passed as false.
                                                for (con in conversationList) {
                                                    if (con.peer == item.uid) {
                                                        ConversationManagerKit.getInstance()
                                                            .deleteConversation(item.uid, false)
                                                    }
                                                }
                                            }))
                                        }
                                        di.dismiss()
                                    })
                            }
                            R.id.choice2 -> {
                                // Opens the report screen for this post, passing the post id, the
                                // nickname and a fixed "0".
                                JumpUtil.jumpOrderReportActivity(item.id, item.nickname, "0")
                            }
                        }
                    }.show(fragment.childFragmentManager)
                }
                R.id.btnClickLike -> {
                    //点赞
                    if (view.tag is LottieAnimationView) {
                        // The adapter is expected to store the item's Lottie view in the button's
                        // tag; without it only the network call below runs.
                        val lottieView = view.tag as LottieAnimationView
                        // Not selected: the button is hidden while the animation plays in its
                        // place.
                        if (!view.isSelected) {
                            view.visibility = View.INVISIBLE
                            lottieView.visibility = View.VISIBLE
                            lottieView.playAnimation()
                            lottieView.addAnimatorUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                                override fun onAnimationUpdate(animation: ValueAnimator) {
                                    // The listener removes itself at fraction 1 so it cannot stack
                                    // up over repeated clicks; it then shows both views and makes
                                    // the button's own icon transparent so the animation's last
                                    // frame is what shows.
                                    if (animation.animatedFraction == 1f) {
                                        lottieView.removeUpdateListener(this)
                                        lottieView.visibility = View.VISIBLE
                                        view.visibility = View.VISIBLE
                                        // compoundDrawableTintList exists only from API 23 (M), so
                                        // older devices skip the tint change.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            (view as TextView).compoundDrawableTintList =
                                                ColorStateList.valueOf(Color.TRANSPARENT)
                                        }
                                    }
                                }
                            })
                        } else {
                            // Already selected: this undoes the animation state locally before the
                            // server replies.
                            view.isSelected = false
                            lottieView.visibility = View.INVISIBLE
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                (view as TextView).compoundDrawableTintList = null
                            }
                        }
                    }
                    // The server's reply decides the final like state and count; the "like"
                    // payload lets the adapter redraw only that part of the row.
                    mViewModel?.findLikeAsync(item.id, object : CallBack<FindLike>() {
                        override fun onSuccess(data: FindLike) {
                            view.isEnabled = true
                            item.is_like = data.is_like
                            item.give_number = data.number
                            mAdapter.notifyItemChanged(position, "like")
                        }
                    })
                }
                R.id.btnAttention -> {
                    //关注
                    if (view.tag is LottieAnimationView) {
                        val lottieView = view.tag as LottieAnimationView
                        // Same animation handling as the like button, applied to the follow
                        // button.
                        if (!view.isSelected) {
                            view.visibility = View.INVISIBLE
                            lottieView.visibility = View.VISIBLE
                            lottieView.playAnimation()
                            lottieView.addAnimatorUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                                override fun onAnimationUpdate(animation: ValueAnimator) {
                                    if (animation.animatedFraction == 1f) {
                                        lottieView.removeUpdateListener(this)
                                        lottieView.visibility = View.VISIBLE
                                        view.visibility = View.VISIBLE
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            (view as TextView).compoundDrawableTintList =
                                                ColorStateList.valueOf(Color.TRANSPARENT)
                                        }

                                    }
                                }
                            })
                        } else {
                            view.isSelected = false
                            lottieView.visibility = View.INVISIBLE
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                (view as TextView).compoundDrawableTintList = null
                            }
                        }
                    }
                    //关注
                    mViewModel?.attentionAsync(item.uid, object : CallBack<Boolean>() {
                        override fun onSuccess(data: Boolean) {
                            fragment.hideLoading()
                            view.isEnabled = true
                            // The selected state is taken from the server result, not from the
                            // animation state set above.
                            view.isSelected = data
                            // Posting here reaches the "findAttention" observer at the end of this
                            // method, which updates is_focus on every item by this user.
                            LiveDataBus.get("findAttention", FindAttention::class.java)
                                .post(FindAttention(item.uid, data))
                        }
                    })
                }
                R.id.btnPrivateChat -> {
                    // Opens a chat with the item's author using their uid and nickname.
                    JumpUtil.jumpChatActivity(item.uid, item.nickname)

                }
                R.id.btnFlirt -> {
                    if (view is TextView) {
                        // The action is chosen by the button's current text, so these labels must
                        // match exactly what the adapter sets.
                        when (view.text) {
                            "报名" -> {
                                //发起报名
                                fragment.showLoading()
                                // On success is_apply becomes 1 and the row is redrawn; on failure
                                // only the loading indicator is cleared.
                                mViewModel?.acceptOrderAsync(item.order_object?.id, CallBack.Builder({
                                    fragment.hideLoading()

                                    view.isEnabled = true

                                    item.order_object?.is_apply = 1
                                    mAdapter.notifyItemChanged(position)
                                    DialogUtil.showAlertDialog(mActivity,
                                        "提示",
                                        "报名成功，请耐心等待结果！",
                                        listener = DialogInterface.OnClickListener { dialogInterface, which ->
                                            dialogInterface.dismiss()
                                        }
                                    )
                                }, { msg ->
                                    fragment.hideLoading()
                                }))
                            }
                            "取消" -> {
                                //取消报名订单
                                fragment.showLoading()
                                // First cancel attempt passes 0; on failure the server message is
                                // shown, and confirming it repeats the call with 1.
                                mViewModel?.cancelOrder(item.order_object?.id,
                                    0,
                                    CallBack.Builder({
                                        fragment.hideLoading()
                                        item.order_object?.is_apply = 0
                                        mAdapter.notifyItemChanged(position)
                                    }, { msg: BaseBean<Any>? ->
                                        fragment.hideLoading()
                                        DialogUtil.showAlertDialog(mActivity,
                                            "提示",
                                            msg?.message,
                                            cancelText = "取消",
                                            listener = DialogInterface.OnClickListener { di, which ->
                                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                                    //取消
                                                    fragment.showLoading()
                                                    // Second cancel attempt with 1; on success is_apply
                                                    // is reset to 0 just as in the first attempt.
                                                    mViewModel.cancelOrder(item.order_object?.id,
                                                        1,
                                                        CallBack.Builder({
                                                            fragment.hideLoading()
                                                            item.order_object?.is_apply = 0
                                                            mAdapter.notifyItemChanged(position)
                                                        }, { msg: BaseBean<Any>? ->
                                                            fragment.hideLoading()

                                                        }))
                                                }
                                                di.dismiss()
                                            }
                                        )
                                    }))
                            }
                            "约她" -> {
                                //创建约会
                                val userDetail = UserDetail()
                                // Copies the author's profile fields from the feed item into a
                                // UserDetail, which becomes the target user of a new order.
                                userDetail.id = item.uid
                                userDetail.header_version = item.header_version
                                userDetail.nickname = item.nickname
                                userDetail.age = item.age
                                userDetail.sex = item.sex
                                userDetail.height = item.height
                                userDetail.weight = item.weight
                                userDetail.server_level = item.server_level
                                val orderInfo = OrderInfo()
                                orderInfo.targetUser = userDetail
                                JumpUtil.jumpCreateOrderDetailActivity(orderInfo)
                                // This branch makes no network call, so the button is re-enabled
                                // at once.
                                view.isEnabled = true
                            }
                        }
                    }
                }
            }
        }


        // Attaches the feed's child attach-state listener and scroll listener to the list.
        recyclerView.addOnChildAttachStateChangeListener(FeedChildAttachStateChangeListener())
        // Removing existing scroll listeners first keeps a repeated call from stacking a second
        // FeedScrollListener.
        recyclerView.clearOnScrollListeners()
        recyclerView.addOnScrollListener(FeedScrollListener())

        //刷新控件 刷新事件
        refreshLayout.setOnRefreshListener {
            // Pull-to-refresh resets the cursor so the observer replaces the list and rewrites the
            // cache.
            page = "0"
            mViewModel?.getListData(page, options)
            if (options == 1) {
                // Only the non-follow tab (options 1) also calls redshowlistAsync on refresh.
                mViewModel?.redshowlistAsync()
            }
            PermissionHelper.requestLocation()
        }

        //刷新控件 加载更多事件
        refreshLayout.setOnLoadMoreListener {
            // Load-more uses the last item's id as the cursor, e.g. a last item with id "512"
            // requests page "512"; an empty list falls back to "0", which the observer treats as a
            // fresh first page.
            page = mAdapter.data.lastOrNull()?.id ?: "0"
            mViewModel?.getListData(page, options)
        }

        try {

            // The disk cache is named "http", holds at most 128 MiB (134,217,728 bytes) and 9999
            // entries.
            val instance = CacheDiskUtils.getInstance("http", 1024 * 1024 * 128, 9999)
            //读取缓存数据并展示

            val string = instance.getString(
                "homeListDataCache${options}sex${XDatabase.getAppDataBase(mActivity)?.userDao()?.one()?.sex}",
            )
            // Cached data is posted before the observer below is registered; LiveData hands the
            // latest value to the observer once the fragment is started, so cached items appear
            // first.
            if (!string.isNullOrEmpty() && mViewModel != null) {
                // Any read or parse failure is caught and ignored, leaving the list empty until
                // the network reply arrives.
                mViewModel.listData?.value = Gson().fromJson(string,
                    object : TypeToken<FindViewModel.FindListData>() {}.type

                )
            }
        } catch (e: Exception) {

        }

        //监听列表数据
        mViewModel?.listData?.observe(fragment,
            androidx.lifecycle.Observer {
                // Every new list result stops all playing videos before the rows change.
                Jzvd.releaseAllVideos()
                // Results for a different options value are not put into this list, but the
                // refresh and load-more state below is still finished.
                if (options == it.options) {
                    if (it != null) {
                        if (page == "0") {
                            // Same cache name and key as the read above; the first page is stored
                            // for 600 seconds, and the cached value shown at startup is written
                            // back again here.
                            val instance =
                                CacheDiskUtils.getInstance("http", 1024 * 1024 * 128, 9999)
                            //缓存第一页数据

                            instance.put(
                                "homeListDataCache${options}sex${XDatabase.getAppDataBase(mActivity)?.userDao()?.one()?.sex}",
                                Gson().toJson(it),
                                600
                            )

                            // First page replaces the adapter data; later pages append only when
                            // they carry items.
                            mAdapter.setNewData(it.listData)
                        } else {
                            if (it.listData.isNotEmpty())
                                mAdapter.addData(it.listData)

                        }
                    }
                }
                val items = it.listData
                // While loading more, an empty page ends paging with "no more data"; otherwise a
                // refresh is finished and the whole list redrawn.
                if (refreshLayout.isLoading) {
                    if (items.isNullOrEmpty()) {
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    } else {
                        refreshLayout.finishLoadMore()
                    }
                } else {
                    refreshLayout.finishRefresh()
                    mAdapter.notifyDataSetChanged()
                }

            })

        //监听筛选
        mViewModel?.filter?.observe(fragment,
            androidx.lifecycle.Observer {
                // 获取筛选数据成功 获取发现列表数据
                page = "0"
                // A new filter value always reloads from the first page.
                mViewModel.getListData(page, options)
            })

        //关注监听 通知此页面刷新
        LiveDataBus.get("findAttention", FindAttention::class.java)
            .observe(fragment, androidx.lifecycle.Observer {
                // Updates is_focus on every item by the followed user, not only the tapped row,
                // using the "attention" payload for a partial redraw.
                for ((index, ite) in mAdapter.data.withIndex()) {
                    if (ite.uid == it.uid) {
                        ite.is_focus = if (it.isAttention) 1 else 0
                        mAdapter.notifyItemChanged(index, "attention")
                    }
                }
            })
    }

}
