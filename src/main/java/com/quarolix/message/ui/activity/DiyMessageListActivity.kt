/*
 * Shows a paged list of users who liked a post, each row with avatar, name, badges, time, first
 * image and content. On setup the activity marks the "dianzan" C2C conversation as read.
 * Pull-to-refresh and load-more then drive the view model, both passing the shared page counter.
 * The view model's likeList LiveData feeds results back to the adapter, where the page value
 * decides whether rows replace or extend the list. Tapping an avatar opens that user's detail
 * screen.
 */
package com.quarolix.message.ui.activity

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.quarolix.base.bean.message.DiyLikeList
import com.quarolix.base.mv.mvvm.MvvmActivity
import com.quarolix.base.utils.JumpUtil
import com.quarolix.base.glide.GlideUtils
import com.blankj.utilcode.util.TimeUtils
import com.quarolix.message.R
import com.quarolix.message.viewmodel.activity.DiyListViewModel
import kotlinx.android.synthetic.main.message_activity_diy_list.*

class DiyMessageListActivity : MvvmActivity<DiyListViewModel>() {
    // Page last requested from the view model. Refresh resets it to 1 and load-more increments it,
    // and the likeList observer reads it to choose between replacing and appending rows.
    private var page = 1

    // Created in a field initializer so that it already exists when the init block below registers
    // click handling on it.
    private val mAdapter: BaseQuickAdapter<DiyLikeList.LikeItem, BaseViewHolder> =
        object : BaseQuickAdapter<DiyLikeList.LikeItem, BaseViewHolder>(R.layout.message_item_diy_list_like) {

            override fun convert(helper: BaseViewHolder, item: DiyLikeList.LikeItem) {
                val linView = helper.getView<ImageView>(R.id.iv_head)
                GlideUtils.loadHead(linView, item.uid, item.header_version, isCircle = true)
                helper.setText(R.id.tv_name, item.nickname)
                // For user_type 2 the badge drawable is chosen by server_level: 2 and 3 have their
                // own, and any other level uses the first. For other users the badge is shown only
                // when is_vip is 1.
                if (item.user_type == 2) {
                    helper.setImageResource(
                        R.id.userType, when (item.server_level) {
                            2 -> R.drawable.user_type2_2
                            3 -> R.drawable.user_type2_3
                            else -> R.drawable.user_type2_1
                        }
                    )
                    helper.setGone(R.id.userType, true)
                } else {
                    if (item.is_vip == 1) {
                        helper.setImageResource(R.id.userType, R.drawable.user_type1)
                        helper.setGone(R.id.userType, false)
                    } else {
                        helper.setGone(R.id.userType, true)
                    }
                }
                // Each flag is drawn as selected only when its value is 1. realityFlag is hidden
                // only for is_real 0, so any other value besides 1 shows it unselected.
                helper.setGone(R.id.realityFlag, item.is_real == 0)
                helper.setGone(R.id.goddessFlag, item.goddess_real != 1)
                helper.getView<TextView>(R.id.realityFlag).isSelected = item.is_real == 1
                helper.getView<TextView>(R.id.goddessFlag).isSelected = item.goddess_real == 1

                // created_at is scaled from seconds to the milliseconds TimeUtils expects; for
                // example, 90 becomes 90000.
                helper.setText(
                    R.id.tv_time, TimeUtils.millis2String(item.created_at * 1000) + "  赞了这条动态"
                )

                // Only the first media entry is previewed, and a null or empty list hides the
                // image view.
                val localMedia = item.img_video_li
                if (localMedia == null || localMedia.isEmpty()) {
                    helper.setGone(R.id.iv_img, true)
                } else {
                    helper.setGone(R.id.iv_img, false)
                    GlideUtils.loadImg(helper.getView<ImageView>(R.id.iv_img), localMedia[0])
                }

                helper.setText(R.id.tv_content, item.content)
            }
        }

    init {
        // Only the avatar is registered as a clickable child. The listener finds the row in the
        // adapter data by position and passes its uid and sex.
        mAdapter.addChildClickViewIds(R.id.iv_head)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.data[position] as DiyLikeList.LikeItem
            JumpUtil.jumpUserDetailActivity(this, null, item.uid, item.sex)
        }
    }

    override fun getViewModelClass(): Class<DiyListViewModel> {
        return DiyListViewModel::class.java
    }

    override fun getLayout(): Int {
        return R.layout.message_activity_diy_list
    }

    override fun initEventAndData() {
        // Mark the like-notification conversation as read
        val conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, "dianzan")
        conversation.setReadMessage(conversation.lastMsg, null)

        toolbar.setNavigationOnClickListener {
            finish()
        }

        refreshLayout.setOnRefreshListener {
            page = 1
            mViewModel.getLikeListAsync(page)
        }
        refreshLayout.setOnLoadMoreListener {
            page++
            mViewModel.getLikeListAsync(page)
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter
        mAdapter.setEmptyView(R.layout.base_empty_list)
        // The empty view appears only while the adapter has no data. Its hint text is replaced
        // only if the layout contains emptyHint.
        mAdapter.emptyLayout?.let { fl ->
            fl.findViewById<TextView>(R.id.emptyHint)?.let {
                it.text = "还没有点赞消息！"
            }
        }

        mViewModel.likeList.observe(this, Observer { list ->
            if (page == 1) {
                mAdapter.setNewData(list.like_list)
            } else {
                if (list.like_list.isNotEmpty()) mAdapter.addData(list.like_list)
            }
            // isLoading tells a load-more apart from a refresh, so only the indicator that is
            // running gets stopped.
            if (refreshLayout.isLoading) {
                refreshLayout.finishLoadMore()
            } else {
                refreshLayout.finishRefresh()
            }
        })
    }

    companion object {
        @JvmStatic
        fun start(context: Context?) = context?.let {
            it.startActivity(Intent(it, DiyMessageListActivity::class.java))
        }
    }
}
