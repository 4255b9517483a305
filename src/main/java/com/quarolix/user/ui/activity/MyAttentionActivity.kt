/*
 * Lists the users the current user follows, fed by the ViewModel's addentionList LiveData. A fetch
 * starts on every onResume and on pull-to-refresh. Each emission ends the loading and refresh
 * indicators and replaces the adapter data. Each row shows badges chosen from user_type,
 * server_level and vip_level, plus a follow/unfollow button that calls attentionAsync and updates
 * only that row. Taps on the other registered views open the user's detail screen.
 */
package com.quarolix.user.ui.activity

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.button.MaterialButton
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.quarolix.base.bean.user.UserDetail
import com.quarolix.base.glide.GlideUtils
import com.quarolix.base.mv.mvvm.MvvmActivity
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.skin.SkinManager
import com.quarolix.base.utils.JumpUtil
import com.quarolix.user.R
import com.quarolix.user.viewmodel.activity.MyAttentionViewModel

class MyAttentionActivity : MvvmActivity<MyAttentionViewModel>() {
    override fun initEventAndData() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
        // The whole list comes back from one call, so load-more paging is turned off and only
        // pull-to-refresh stays.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            mViewModel.myAttentionListAsync()
        }
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@MyAttentionActivity)
        }
        val mAdapter = object :
            BaseQuickAdapter<UserDetail, BaseViewHolder>(R.layout.user_item_attention_list) {
            override fun convert(helper: BaseViewHolder, item: UserDetail) {
                GlideUtils.loadHead(
                    helper.getView(R.id.head), item.id,
                    item.header_version
                )
                helper.setText(R.id.name, item.nickname)

                // For user_type 2, the badge comes from server_level: 2 and 3 get their own
                // drawables, and any other value (for example 5) falls back to user_type2_1.
                if (item.user_type == 2) {
                    helper.setGone(R.id.goddessFlag, item.goddess_real != 1)
                    helper.getView<TextView>(R.id.goddessFlag).isSelected = item.goddess_real == 1
                    helper.setImageResource(R.id.userType, item.server_level.let {
                        when (it) {
                            2 -> R.drawable.user_type2_2
                            3 -> R.drawable.user_type2_3
                            else -> R.drawable.user_type2_1
                        }
                    })

                    helper.setGone(R.id.userType, true)
                    helper.setGone(R.id.realityFlag, false)
                    helper.getView<TextView>(R.id.realityFlag).isSelected = true
                } else {
                    // For other user types, a positive vip_level shows the user_type1 icon and
                    // hides both flags. Otherwise all three badge views are hidden.
                    if (item.vip_level > 0) {
                        helper.setGone(R.id.goddessFlag, true)
                        helper.setImageResource(R.id.userType, R.drawable.user_type1)
                        helper.setGone(R.id.userType, false)
                        helper.setGone(R.id.realityFlag, true)
                    } else {
                        helper.setGone(R.id.goddessFlag, true)
                        helper.setGone(R.id.userType, true)
                        helper.setGone(R.id.realityFlag, true)
                    }
                }
                // For example, age 25, height 165 and work "x" render as "25岁/165cm  x", with two
                // spaces before the work text.
                helper.setText(R.id.ageAndHeight, "${item.age}岁/${item.height}cm  ${item.work}")

                helper.setText(R.id.tvTime, "${item.dateymd}关注了Ta")
                val btn = helper.getView<MaterialButton>(R.id.btnDel)
                //取消关注
                if (item.is_focus() == 0) {
                    btn.text = "取消关注"
                    btn.setTextColor(Color.WHITE)
                    btn.strokeWidth = 0
                    btn.setBackgroundColor(SkinManager.getInstance().getColor(R.color.btn_gray))
                } else {//关注
                    val cg = Color.parseColor("#53B9F4")
                    SpanUtils.with(btn)
                        .appendImage(R.drawable.user_attention_icon_guanzhu, SpanUtils.ALIGN_CENTER)
                        .append(" 关注")
                        .create()
                    btn.strokeColor = ColorStateList.valueOf(cg)
                    btn.setTextColor(cg)
                    btn.strokeWidth = 1
                    btn.setBackgroundColor(SkinManager.getInstance().getColor(R.color.white))
                }
            }
        }
        // Only these child views trigger the child-click listener; taps elsewhere in the row do
        // nothing.
        mAdapter.addChildClickViewIds(
            R.id.head,
            R.id.name,
            R.id.userType,
            R.id.ageAndHeight,
            R.id.btnDel
        )
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter

        // The tapped view is disabled to block repeat taps. Both the success and failure callbacks
        // re-enable it, and the navigation path re-enables it right away.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            view.isEnabled = false
            val item = adapter.data[position] as UserDetail
            if (view.id == R.id.btnDel) {
                showLoading()
                mViewModel.attentionAsync(item.id, CallBack.Builder<Boolean>(
                    {
                        hideLoading()
                        // The result is written into the local item without reloading the list,
                        // and notifyItemChanged reruns convert for that row. For example, a true
                        // result sets focus to 0, so the row then shows the unfollow button.
                        item.set_focus(if (it) 0 else 1)
                        adapter.notifyItemChanged(position)
                        view.isEnabled = true
                    },
                    {
                        hideLoading()
                        view.isEnabled = true
                    })
                )
            } else {
                JumpUtil.jumpUserDetailActivity(this, null, item.id, item.sex)
                view.isEnabled = true
            }
        }
        mAdapter.setEmptyView(R.layout.base_empty_list)
        // The text is set in a post so the empty layout is inflated and attached before emptyHint
        // is looked up. The safe calls skip it if the layout is missing.
        mAdapter.emptyLayout?.post {
            mAdapter.emptyLayout?.findViewById<TextView>(R.id.emptyHint)?.text = "您还暂未关注，马上去关注一波！"
        }
        mViewModel.addentionList.observe(this, Observer {
            hideLoading()
            // finishRefresh is called only for a pull-to-refresh. A fetch started from onResume
            // just clears the loading overlay.
            if (findViewById<SmartRefreshLayout>(R.id.refreshLayout).isRefreshing) {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            }
            mAdapter.setNewData(it)
        })
        // This overlay is cleared by the observer once the first fetch, started in onResume,
        // delivers its list.
        showLoading()
    }

    override fun onResume() {
        super.onResume()
        // The list is reloaded on every resume, including the first start and returns from a user
        // detail screen.
        mViewModel.myAttentionListAsync()
    }

    override fun getViewModelClass(): Class<MyAttentionViewModel> = MyAttentionViewModel::class.java

    override fun getLayout(): Int = R.layout.user_activity_my_attention

    companion object {
        /**
         * A null context is accepted, and the call then does nothing and returns null.
         */
        @JvmStatic
        fun start(context: Context?) =
            context?.startActivity(Intent(context, MyAttentionActivity::class.java))
    }
}
