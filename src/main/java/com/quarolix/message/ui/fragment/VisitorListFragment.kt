/*
 * Pages through the visitors who viewed the user's profile, with pull-to-refresh and load-more.
 * The page field is shared by three parts. The refresh listener resets it to 1, the load-more
 * listener increments it before requesting, and the visitorList observer reads it to decide
 * whether a result replaces the list or is appended. The observer then stops whichever refresh or
 * load-more animation is running. Tapping a row opens that visitor's profile, and tapping the
 * empty view opens the post-publishing screen.
 */
package com.quarolix.message.ui.fragment

import android.graphics.Color
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.quarolix.base.bean.user.VisitorList
import com.quarolix.base.glide.GlideUtils
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.base.utils.JumpUtil
import com.quarolix.message.R
import com.quarolix.message.viewmodel.activity.VisitorViewModel
import kotlinx.android.synthetic.main.message_fragment_visitor_list.*
import kotlin.jvm.JvmStatic

class VisitorListFragment : MvvmFragment<VisitorViewModel>() {
    companion object {
        @JvmStatic
        fun newInstance(): VisitorListFragment {
            return VisitorListFragment()
        }
    }

    override fun getViewModelClass(): Class<VisitorViewModel> {
        return VisitorViewModel::class.java
    }

    override fun getLayout(): Int {
        return R.layout.message_fragment_visitor_list
    }

    /**
     * Holds the page last requested, starting at 1. The observer compares it with 1 to choose
     * between replacing and appending.
     */
    private var page = 1
    private lateinit var mAdapter: BaseQuickAdapter<VisitorList.Visitor,BaseViewHolder>
    override fun initEvent() {
        refreshLayout.setOnRefreshListener { 
            page = 1
            mViewModel?.getVisitorList(page)
        }

        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener{
            override fun onLoadMore(it: RefreshLayout) {
                // The page is incremented before the request so the observer sees a value above 1
                // and appends. After two load-mores, page is 3.
                page ++
                  mViewModel?.getVisitorList(page)
            }

        })

        recyclerView.layoutManager = LinearLayoutManager(mActivity)
        mAdapter = object : BaseQuickAdapter<VisitorList.Visitor,BaseViewHolder>(R.layout.message_item_visitor){
            override fun convert(helper: BaseViewHolder, item: VisitorList.Visitor) {
                GlideUtils.loadHead(helper.getView(R.id.head),item.uid,item.head_version,isCircle = true)
                helper.setText(R.id.name,item.nickname)
                // For user_type 2, the badge image follows server_level: 2 and 3 have their own
                // drawables, and any other value falls back to user_type2_1.
                if (item.user_type == 2) {
                    helper.setImageResource(R.id.userType,when(item.server_level){
                        2 -> {
                            R.drawable.user_type2_2
                        }
                        3 -> {
                            R.drawable.user_type2_3
                        }
                        else -> {
                            R.drawable.user_type2_1
                        }
                    })
                    helper.setGone(R.id.userType,true)
                } else {
                    // Other users get the VIP badge only when vip_level is positive; otherwise the
                    // badge view is hidden.
                    if (item.vip_level > 0) {
                        helper.setImageResource(R.id.userType,R.drawable.user_type1)
                        helper.setGone(R.id.userType,false)
                    } else {
                        helper.setGone(R.id.userType,true)
                    }
                }
                // realityFlag is hidden only when is_real is 0, while goddessFlag is hidden for
                // any value other than 1.
                helper.setGone(R.id.realityFlag,item.is_real == 0)
                helper.setGone(R.id.goddessFlag,item.goddess_real != 1)
                // 是否真人
                helper.getView<TextView>(R.id.realityFlag).isSelected = item.is_real == 1
                // 是否女神
                helper.getView<TextView>(R.id.goddessFlag).isSelected = item.goddess_real == 1
                helper.setText(R.id.tvLabel,"${item.dateymd} 访问了你的资料")
                // SpanUtils styles the last appended segment, so only the 次 suffix gets the 14 sp
                // size and the count keeps the view's default size.
                SpanUtils.with(helper.getView(R.id.tv_lookNum)).append((item.look_num.toString()))
                    .append("次").setFontSize(14,true).create()
            }
        }
        recyclerView.adapter = mAdapter
        // The empty layout appears while the adapter holds no data. Its hint underlines the first
        // phrase and colours it blue.
        mAdapter.setEmptyView(R.layout.base_empty_list)
        mAdapter.emptyLayout?.apply {

            this.findViewById<TextView>(R.id.emptyHint)?.text = SpanUtils()
                .append("发布动态")
                .setUnderline()
                .setForegroundColor(Color.BLUE)
                .append("能吸引异性来看你哦").create()
            this.setOnClickListener {
                JumpUtil.jumpReleaseFindActivity()
            }
        }

        // position indexes the adapter's data list directly, and that list holds only Visitor
        // items.
        mAdapter.setOnItemClickListener { adapter, view, position ->
             val item = adapter.data[position] as VisitorList.Visitor
            JumpUtil.jumpUserDetailActivity(mActivity,null,item.uid,0)
        }
        showLoading()

        mViewModel?.apply {
            visitorList?.observe(this@VisitorListFragment,object : Observer<VisitorList>{
                override fun onChanged(list: VisitorList) {
                    hideLoading()
                    // Page 1 (first load or refresh) replaces the list. A later page is appended
                    // only if non-empty, so an empty last page leaves the rows unchanged.
                    if (page == 1) {
                        mAdapter.setNewData(list.data_val)
                    } else {
                        if (!list.data_val.isEmpty()) {
                            mAdapter.addData(list.data_val)
                        }
                    }
                    // isLoading separates a load-more result from a refresh. The first load also
                    // goes through the refresh branch.
                    if (refreshLayout.isLoading) {
                        refreshLayout.finishLoadMore()
                    } else {
                        refreshLayout.finishRefresh()
                        mAdapter.notifyDataSetChanged()
                    }
                }

            })
        }
    }


}
