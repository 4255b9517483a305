/*
 * Shows the user's block list and lets them open a blocked user's profile or unblock them. The
 * list is fetched through the view model on every onResume and on pull-to-refresh. Results come
 * back through the blackList LiveData observed in initEventAndData, which hides loading, ends any
 * refresh and replaces the adapter data. Unblocking calls blackDelAsync and removes the row
 * locally only when the call succeeds. On failure the row stays and the button works again.
 */
package com.quarolix.user.ui.activity

import android.content.Context
import android.content.Intent
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.quarolix.base.bean.user.UserDetail
import com.quarolix.base.mv.mvvm.MvvmActivity
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.utils.JumpUtil
import com.quarolix.user.R
import com.quarolix.user.viewmodel.activity.BlackListViewModel
import kotlinx.android.synthetic.main.user_activity_black_list.*

/**
 * 我的黑名单
 */
class BlackListActivity : MvvmActivity<BlackListViewModel>() {
    override fun getViewModelClass(): Class<BlackListViewModel> {
        return BlackListViewModel::class.java
    }

    override fun getLayout(): Int {
        return R.layout.user_activity_black_list
    }

    override fun initEventAndData() {
        toolbar.setNavigationOnClickListener {
            finish()
        }
        // Paging is off, and each fetch replaces the whole list.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshListener {
            mViewModel.myBlackListAsync()
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        val mAdapter = BlackListAdapter(R.layout.user_item_black_list)
        mAdapter.addChildClickViewIds(R.id.head, R.id.btnDel)
        recyclerView.adapter = mAdapter
        // The tapped view is disabled first so repeat taps cannot start a second request. The head
        // branch and both delete callbacks turn it back on.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            view.isEnabled = false
            val item = adapter.data[position] as UserDetail
            when (view.id) {
                R.id.head -> {
                    JumpUtil.jumpUserDetailActivity(this, null, item.uid, item.sex)
                    view.isEnabled = true
                }
                R.id.btnDel -> {
                    showLoading()
                    mViewModel.blackDelAsync(item.id, CallBack.Builder(
                            {
                                view?.apply {
                                    hideLoading()
                                    // Dropping the item from the adapter keeps the list in step
                                    // without another fetch. The next onResume fetch also reflects
                                    // the deletion.
                                    mAdapter.remove(item)
                                    view.isEnabled = true
                                }
                            }, {
                        view?.apply {
                            hideLoading()
                            view.isEnabled = true
                        }
                    }
                    ))
                }
            }
        }
        mAdapter.setEmptyView(R.layout.base_empty_list)
        mAdapter.emptyLayout?.findViewById<TextView>(R.id.emptyHint)?.text = "没有黑名单"
        // Loading stays visible until the observer below receives a list.
        showLoading()
        mViewModel.blackList.observe(this, {
            hideLoading()
            // This applies only when the update came from a pull. Fetches started by onResume
            // leave the refresh layout untouched.
            if (refreshLayout.isRefreshing) {
                refreshLayout.finishRefresh()
            }
            mAdapter.setNewData(it)
        })
    }

    // Fetching here means the list is reloaded whenever the screen returns to the front, for
    // example after a profile opened from the head tap.
    override fun onResume() {
        super.onResume()
        getData()
    }

    /**
     * 请求黑名单列表
     */
    private fun getData() {
        mViewModel.myBlackListAsync()
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, BlackListActivity::class.java))
        }
    }
}
