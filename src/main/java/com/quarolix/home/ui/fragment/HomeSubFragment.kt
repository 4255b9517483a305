/*
 * Runs one tab of the home screen: a list of user cards with pull-to-refresh and paging, a
 * horizontal theme row and a banner. The tabs share one HomeViewModel, so each keeps its own
 * options and page and drops list results tagged with another tab's options. initEvent wires the
 * views, observers and listeners, then loads page 1 and the banner. Refresh and load-more both
 * answer through the same list LiveData, and the observer tells them apart by the refresh layout's
 * loading state.
 */
package com.quarolix.home.ui.fragment

import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.CacheDiskUtils
import com.google.gson.Gson
import com.google.android.material.appbar.AppBarLayout
import com.opensource.svgaplayer.SVGAParser
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.quarolix.base.bean.home.HomeListBean
import com.quarolix.base.bean.order.ThemeItem
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.base.roomdata.XDatabase
import com.quarolix.base.utils.JumpUtil
import com.quarolix.base.utils.TouristsUtils
import com.quarolix.home.R
import com.quarolix.home.ui.adapter.HomeSubAdapter
import com.quarolix.home.viewmodel.HomeViewModel

/**
 * One tab of the home list (推荐/热门/新人 = options 1/2/3): banner, theme row and user cards.
 */
class HomeSubFragment : MvvmFragment<HomeViewModel>() {
    var videoTipsView: TextView? = null
    private val mAdapter = HomeSubAdapter()
    private var options = 1
    private var page = 1

    override fun getViewModelClass(): Class<HomeViewModel> = HomeViewModel::class.java

    override fun getLayout(): Int = R.layout.home_fragment_main_sub

    override fun initEvent() {
        val isTourists = arguments?.getBoolean("isTourists") ?: false
        // options is the title's index in TITLES plus one, so 热门 gives 2; a missing or unknown
        // title gives indexOf -1, so options 0.
        options = TITLES.indexOf(arguments?.getString("title")) + 1
        val refreshLayout = mView.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        val recyclerView = mView.findViewById<RecyclerView>(R.id.recyclerView)
        // A one-span grid, so switching to two columns only needs spanCount changed.
        val layoutManager = GridLayoutManager(mActivity, 1)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = mAdapter
        mAdapter.setEmptyView(R.layout.base_empty_list)
        mAdapter.setOnItemClickListener { _, view, position ->
            val item = mAdapter.data[position]
            if (isTourists) TouristsUtils.toLogin(mActivity)
            else JumpUtil.jumpUserDetailActivity(mActivity, view, item.id, item.sex)
        }
        // viewType counts up on each switch tap: odd = small cards in two columns, even = large
        mViewModel?.viewType?.observe(this, Observer {
            // For example, viewType 3 gives itemType 1 and two columns, and 4 gives 0 and one
            // column; a full notify is needed because every item view changes type.
            mAdapter.itemType = it % 2
            layoutManager.spanCount = mAdapter.itemType + 1
            mAdapter.notifyDataSetChanged()
        })

        val themeRc = mView.findViewById<RecyclerView>(R.id.recyclerView_theme)
        themeRc.layoutManager = LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false)
        val themeAdapter = ThemeAdapter(SVGAParser(mActivity), this)
        themeAdapter.setOnItemClickListener { _, _, position ->
            val act = mActivity ?: return@setOnItemClickListener
            if (isTourists) TouristsUtils.toLogin(act)
            else JumpUtil.jumpAutoCreateOrderActivity(act, arrayListOf<ThemeItem>(themeAdapter.data[position]), "video")
        }
        themeRc.adapter = themeAdapter
        mViewModel?.themeList?.observe(this, ThemeListObserver<Any>(themeAdapter, this))

        // The banner is seeded from a disk cache (128 MB cap) under a key built from the user's
        // sex, where a null sex becomes the text "null". It is applied only when the LiveData has
        // no value yet, so a banner already in the shared view model is not overwritten. Any error
        // while reading or parsing the cache is swallowed.
        try {
            val sex = XDatabase.getAppDataBase(mActivity)?.userDao()?.one()?.sex
            val cache = CacheDiskUtils.getInstance("http", 128L * 1024 * 1024, 9999)
                .getString("bannerListData1sex$sex")
            if (!cache.isNullOrEmpty() && mViewModel?.bannerListData?.value == null) {
                mViewModel?.bannerListData?.value = Gson().fromJson(cache, BannerListTypeToken().type)
            }
        } catch (e: Exception) {
        }
        mViewModel?.bannerListData?.observe(this, BannerListObserver<Any>(this))

        mViewModel?.homeListData?.observe(this, Observer {
            // pages share the view model; rows for another tab are ignored
            if (it != null && it.options != options) return@Observer
            val items: List<HomeListBean>? = it?.listData
            // During load-more, an empty result marks the end of the data and a non-empty one is
            // appended; otherwise the refresh ends and the list is replaced, and a null list
            // leaves the old rows in place.
            if (refreshLayout.isLoading) {
                if (items.isNullOrEmpty()) refreshLayout.finishLoadMoreWithNoMoreData()
                else {
                    mAdapter.addData(items)
                    refreshLayout.finishLoadMore()
                }
            } else {
                refreshLayout.finishRefresh()
                if (items != null) mAdapter.setNewData(items.toMutableList())
            }
        })
        refreshLayout.setOnRefreshListener { loadData() }
        // page is increased before the request and reset to 1 only by loadData.
        refreshLayout.setOnLoadMoreListener { mViewModel?.getHomeList(++page, options) }
        loadData()
        mView.postDelayed(VideoTipsRunnable(this), 1000)
    }

    private fun loadData() {
        page = 1
        mViewModel?.getHomeList(page, options)
        mViewModel?.getBanner()
    }

    /**
     * Both views are looked up through the fragment's current view, so a call made while no view
     * exists does nothing.
     */
    fun scrollToTop() {
        view?.findViewById<AppBarLayout>(R.id.appbar_Layout)?.setExpanded(true)
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.smoothScrollToPosition(0)
    }

    companion object {
        /**
         * The order of the titles fixes each tab's options value: index 0 becomes options 1.
         */
        private val TITLES = arrayOf("推荐", "热门", "新人")

        @JvmStatic
        fun newInstance(title: String, isTourists: Boolean) = HomeSubFragment().apply {
            arguments = Bundle().apply {
                putString("title", title)
                putBoolean("isTourists", isTourists)
            }
        }
    }
}
