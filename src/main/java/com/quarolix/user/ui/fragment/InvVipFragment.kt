/*
 * Shows a paged, filterable list of invited users in a RecyclerView inside a SmartRefreshLayout,
 * and keeps every query condition in the one shared searchCon object. Pull-to-refresh, load-more,
 * the sort and filter pickers, the city picker and the toolbar search each change searchCon and
 * then call getListData, which passes searchCon to the view model's myInvVipList. Results come
 * back through the invList LiveData. The observer replaces the adapter data when searchCon.page is
 * 1 and appends it otherwise, then ends whichever refresh or load-more is running. Every trigger
 * except load-more resets page to 1 before loading, and the replace-or-append choice depends on
 * that.
 */
package com.quarolix.user.ui.fragment

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.qqtheme.framework.entity.City
import cn.qqtheme.framework.entity.County
import cn.qqtheme.framework.entity.Province
import cn.qqtheme.framework.picker.AddressPicker
import cn.qqtheme.framework.picker.OptionPicker
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.quarolix.base.bean.user.InvVipItem
import com.quarolix.base.glide.GlideUtils
import com.quarolix.base.immersion.ImmersionUtil
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.user.R
import com.quarolix.user.viewmodel.activity.InvViewModel

/**
 * 显示邀请的VIP用户用户
 */
class InvVipFragment : MvvmFragment<InvViewModel>() {
    /**
     * Assigned in initRecycleView's apply block. initEvent calls initRecycleView before it
     * registers the invList observer, so the adapter exists before any result is bound.
     */
    private lateinit var mAdapter: BaseQuickAdapter<InvVipItem, BaseViewHolder>
    /**
     * Set only in onCreateOptionsMenu. closeSearchView reads it, so the picker clicks assume the
     * options menu has already been created.
     */
    private lateinit var mSearchView: SearchView
    /**
     * The single mutable query state that all listeners share. Its page value also decides whether
     * the observer replaces or appends results.
     */
    val searchCon = SearchCon()
    override fun getViewModelClass() = InvViewModel::class.java

    override fun getLayout() = R.layout.user_fragment_inv_vip

    /**
     * setHasOptionsMenu is needed so that onCreateOptionsMenu runs and builds mSearchView.
     */
    override fun initEvent() {
        ImmersionUtil.setPaddingSmart(mActivity, requireView().findViewById(R.id.toolbar))
        setHasOptionsMenu(true)
        mActivity?.setSupportActionBar(requireView().findViewById(R.id.toolbar))
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            Navigation.findNavController(it).navigateUp()//退出
        }
        initRecycleView()
        requireView().findViewById<TextView>(R.id.order).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View) {
                closeSearchView()
                // Only the picked position is stored in searchCon.order, not the label, so the
                // order of this array defines what each order value means. The picker opens on the
                // current choice.
                val picker = OptionPicker(mActivity as Activity, arrayOf("默认排序", "创收排序"))
                picker.setSelectedIndex(searchCon.order)
                picker.setOnOptionPickListener(object : OptionPicker.OnOptionPickListener() {
                    override fun onOptionPicked(position: Int, item: String?) {
                        // The label changes only for a non-null item, but order and page are
                        // always updated and the list is reloaded.
                        if (item != null) {
                            requireView().findViewById<TextView>(R.id.order).text = item
                        }
                        searchCon.order = position
                        searchCon.page = 1
                        getListData()
                    }
                })
                mViewModel?.setPicker(picker)
                picker.show()
            }
        })
        requireView().findViewById<TextView>(R.id.filter).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View) {
                closeSearchView()
                val picker = OptionPicker(
                    mActivity as Activity, arrayOf(
                        "全部", "已开通会员", "已通过真人认证", "未通过"
                    )
                )
                // Positions 0 to 3 of the four labels above become searchCon.filter in the same
                // order.
                picker.setSelectedIndex(searchCon.filter)
                picker.setOnOptionPickListener(object : OptionPicker.OnOptionPickListener() {
                    override fun onOptionPicked(position: Int, item: String?) {
                        if (item != null) {
                            requireView().findViewById<TextView>(R.id.filter).text = item
                        }
                        searchCon.filter = position
                        searchCon.page = 1
                        getListData()
                    }
                })
                mViewModel?.setPicker(picker)
                picker.show()
            }
        })
        //选择城市
        requireView().findViewById<TextView>(R.id.cityView).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View) {
                closeSearchView()
                mViewModel?.showAddressPicker(
                    mActivity as Activity,
                    if (searchCon.province.isEmpty()) "全国" else searchCon.province,
                    if (searchCon.city.isEmpty()) "全国" else requireView().findViewById<TextView>(R.id.cityView).text.toString(),
                    object : AddressPicker.OnAddressPickListener {
                        override fun onAddressPicked(
                            province: Province?, city: City?, county: County?
                        ) {
                            // A pick with a null province is ignored and leaves the query
                            // unchanged.
                            if (province != null) {
                                requireView().findViewById<TextView>(R.id.cityView).text =
                                    city!!.areaName
                                // The view shows the full area name, while the query receives it
                                // with the city character removed from everywhere in the string.
                                searchCon.city = city.areaName.replace("市", "")//传递时不要市
                                searchCon.province = province.areaName
                                searchCon.page = 1
                                getListData()
                            }
                        }
                    })
            }
        })
        // Uses the fragment as lifecycle owner. A null list leaves the adapter as it is but still
        // stops the loading indicators.
        mViewModel?.invList?.observe(this, object : Observer<ArrayList<InvVipItem>> {
            override fun onChanged(t: ArrayList<InvVipItem>?) {
                if (t != null) {
                    // Page 1 means a new query. For example, a pull-to-refresh sets page to 1, so
                    // setNewData replaces the rows; a load-more moves page from 1 to 2, so addData
                    // appends them.
                    if (searchCon.page == 1) {
                        mAdapter.setNewData(t)
                    } else {
                        mAdapter.addData(t)
                    }
                }
                // isLoading is true only while a load-more runs. Every other load, whether from a
                // refresh, a picker or a search, ends with finishRefresh.
                if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).isLoading) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .finishLoadMore()
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .finishRefresh()
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // autoRefresh runs the refresh listener on each resume, so coming back to this screen
        // reloads page 1 with the current conditions.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    private fun initRecycleView() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            //下拉刷新监听
            searchCon.page = 1
            getListData()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnLoadMoreListener(OnLoadMoreListener {//上拉加载更多监听
                // The page is advanced before the request, so the observer sees page above 1 and
                // appends.
                searchCon.page++
                getListData()
            })

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(mActivity)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter =
            object : BaseQuickAdapter<InvVipItem, BaseViewHolder>(R.layout.user_item_inv_vip) {
                // Binds one row from an InvVipItem.
                override fun convert(helper: BaseViewHolder, item: InvVipItem) {
                    GlideUtils.loadHead(
                        helper.getView(R.id.head),
                        item.id,
                        item.header_version
                    )
                    helper.setText(R.id.name, item.nickname)//名字
                    helper.setText(
                        R.id.id_no,
                        String.format(
                            "%s号：%s",
                            getString(R.string.app_name_x8),
                            item.id_no
                        )
                    )//X8号
                    // gps_address is preferred; address is used only when gps_address is an empty
                    // string.
                    helper.setText(R.id.city, if (item.gps_address.isNotEmpty()) {
                        item.gps_address
                    } else {
                        item.address
                    })//城市
                    // Builds a span of the earnings text, a space and an inline coin icon.
                    SpanUtils.with(helper.getView(R.id.tv6)).append(item.earnings).append(" ")
                        .appendImage(R.drawable.base_ic_x_coin_s, 2).create()
                    // Both the label and its yes/no value depend on sex. When sex is 2, the row
                    // reports whether user_type is 2; otherwise it reports whether is_vip is 1.
                    // For example, sex 2 with user_type 2 shows yes, and sex 1 with is_vip 0 shows
                    // no.
                    helper.setText(
                        R.id.tv7, if (item.sex == 2) {
                            "是否真人认证"
                        } else {
                            "是否开通会员"
                        }
                    )
                    helper.setText(
                        R.id.tv8, if (item.sex == 2) {
                            if (item.user_type == 2) {
                                "是"
                            } else {
                                "否"
                            }
                        } else {
                            if (item.is_vip == 1) {
                                "是"
                            } else {
                                "否"
                            }
                        }
                    )
                    helper.setText(R.id.tv10, item.register_time)
                    helper.setText(R.id.tv12, item.on_login_time)
                }
            }.apply {
                mAdapter = this
                // The empty layout shows when the adapter has no rows, with its hint text
                // replaced.
                mAdapter.setEmptyView(R.layout.base_empty_list)
                mAdapter.emptyLayout?.findViewById<TextView>(R.id.emptyHint)?.text =
                    "还没有找到用户"
            }
    }

    /**
     * The single entry point for loading. It sends the current searchCon as it stands, so callers
     * must set page and conditions first.
     */
    fun getListData() {
        mViewModel?.myInvVipList(searchCon)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first keeps items from being added twice when the menu is rebuilt.
        menu.clear()
        inflater.inflate(R.menu.user_fragment_inv_vip_menu, menu)
        val item = menu.findItem(R.id.menu_search)
        mSearchView = item?.actionView as SearchView
        mSearchView.isSubmitButtonEnabled = false
        // Both icons are tinted black so they show on the toolbar.
        mSearchView.queryHint = "搜索用户昵称或" + getString(R.string.app_name_x8) + "号"
        mSearchView.findViewById<ImageView>(R.id.search_button)
            .setImageTintList(ColorStateList.valueOf(Color.BLACK))
        mSearchView.findViewById<ImageView>(R.id.search_close_btn)
            .setImageTintList(ColorStateList.valueOf(Color.BLACK))
        mSearchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(p0: String): Boolean {
                searchCon.keyWord = p0
                searchCon.page = 1
                getListData()
                // Returning false lets SearchView also run its default submit handling.
                return false
            }

            override fun onQueryTextChange(p0: String): Boolean {
                // Typing alone never queries, and only submit searches. Clearing the field to
                // empty drops the keyword and reloads page 1.
                if (p0.isEmpty()) {
                    searchCon.keyWord = ""
                    searchCon.page = 1
                    getListData()
                }
                return false
            }

        })
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * keyWord starts as null until search is used, and page is 1-based. order and filter hold
     * picker positions, and an empty province or city means no region is chosen.
     */
    data class SearchCon(
        var keyWord: String? = null,
        var page: Int = 1,
        var order: Int = 0,
        var filter: Int = 0,
        var province: String = "",
        var city: String = ""
    )

    fun closeSearchView(){
        /**
         * If the field held text, clearing it fires onQueryTextChange with an empty string, which
         * also reloads page 1 before the picker choice is made.
         */
        mSearchView.findViewById<SearchView.SearchAutoComplete>(R.id.search_src_text).setText("");//删除关键词
        mSearchView.isIconified = true//折叠图标
        /**
         * The keyword is dropped so the next load from a picker is not filtered by an old search.
         */
        searchCon.keyWord = ""
    }
}
