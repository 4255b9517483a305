/*
 * Bottom dialog that lets the user drill down through China's administrative areas, fetched
 * through an AMap district query, with one ViewPager2 page per level. pageDataList is the shared
 * state: each PageData holds a level's title, its items and the selected row, and both the pager
 * adapter and the tab titles are rebuilt from it. Tapping an item that has sub-districts renames
 * its page, then adds or resets the next page and drops any deeper pages. Tapping a leaf gathers
 * the chosen names, hands them to rsp and dismisses the dialog.
 */
package com.quarolix.base.widget.areapiker

import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.amap.api.services.district.DistrictItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quarolix.base.R
import com.quarolix.base.mv.base.BaseDialog
import com.quarolix.base.skin.SkinManager
import com.quarolix.base.utils.AmapUtils
import com.quarolix.base.widget.dathtablayout.DachshundTabLayout2
import kotlinx.android.synthetic.main.dialog_area_pick.*

/**
 * 联动列表地区选择器
 */
class AreaPickerDialog(var rsp: ((ArrayList<String>) -> Unit)? = null) : BaseDialog(), View.OnClickListener {
    private var allData: List<DistrictItem>? = null //全部数据

    // page is the level index and matches the entry's position in pageDataList. select is the
    // tapped row, or -1 until one is picked. toString gives the title.
    data class PageData(var page: Int, var title: String, var select: Int = -1, var data: MutableList<DistrictItem>) {
        override fun toString(): String {
            return title
        }
    }

    init {
        setGravity(Gravity.BOTTOM)
    }

    private var viewPagerAdapter: BaseQuickAdapter<PageData, BaseViewHolder>? = null
    private val pageDataList = ArrayList<PageData>()//Tablayout 标题和数据结构体

    override fun getLayout(): Int {
        return R.layout.dialog_area_pick
    }

    override fun initEventAndData() {
        requireView().findViewById<ImageButton>(R.id.btn_close).setOnClickListener(this)
        // Everything below runs in the query callback, so the pager stays empty until the result
        // arrives; the sub-districts of the first returned district form level 0.
        AmapUtils.queryDistrict(mActivity, "中国") {
            allData = it.district[0].subDistrict
            viewPagerAdapter = object : BaseQuickAdapter<PageData, BaseViewHolder>(R.layout.layout_recycler_view, pageDataList) {
                override fun convert(helper: BaseViewHolder, item: PageData) {
                    viewPagerConvert(helper, item)
                }
            }
            viewPager.adapter = viewPagerAdapter
            // The guard stops a second callback from adding another level-0 page.
            if (pageDataList.isEmpty()) {
                pageDataList.add(PageData(0, "请选择", data = it.district[0].subDistrict))
            }
            tab_area.setupWithViewPager(viewPager, getTitles())
            //待选择样式
            requireView().findViewById<DachshundTabLayout2>(R.id.tab_area).setSelectedTabIndicatorColor(SkinManager.getInstance().getColor(R.color.colorAccent))
            viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                }
            })
        }
    }

    // One title per page, in page order, for the tab layout.
    private fun getTitles(): ArrayList<String> {
        val titles = ArrayList<String>()
        for (i in pageDataList) {
            titles.add(i.title)
        }
        return titles
    }

    private fun viewPagerConvert(helper: BaseViewHolder, pageData: PageData) {
        // Each pager page is a vertical list of that level's items; its click handler edits
        // pageDataList and then rebuilds the tabs and the pager.
        val v = helper.getView<RecyclerView>(R.id.recyclerView)
        v.layoutManager = LinearLayoutManager(helper.itemView.context)
        val itemAdapetr = object : BaseQuickAdapter<DistrictItem, BaseViewHolder>(R.layout.dialog_item_area, pageData.data) {
            override fun convert(holder: BaseViewHolder, item: DistrictItem) {
                adapterConvert(holder, item, pageData)
            }
        }
        itemAdapetr.setOnItemClickListener { adapter, _, position ->
            val data = pageData.data[position]
            // Items with sub-districts open the next level; items without them are leaves and end
            // the selection.
            if (!data.subDistrict.isNullOrEmpty()) {
                //操作数据
                pageData.title = data.name ?: ""
                //多余数据清除
                if (pageDataList.size == pageData.page + 1) {
                    // The tapped page is the last one, so a new level holding the children is
                    // appended.
                    pageDataList.add(PageData(pageData.page + 1, "请选择", data = data.subDistrict))
                } else if (pageDataList.size > pageData.page + 1) {
                    // Tapping the same row again keeps the next and deeper pages as they are. A
                    // different row resets the next page to its children and removes every page
                    // after it.
                    if (position != pageData.select) {
                        pageDataList[pageData.page + 1].title = "请选择"
                        pageDataList[pageData.page + 1].data = data.subDistrict
                        if (pageDataList.size > pageData.page + 2) {
                            // Removal runs from the last index downward so the lower indices stay
                            // valid. With 4 pages and a tap on page 0, indices 3 and then 2 are
                            // removed, leaving pages 0 and 1.
                            for (i in pageDataList.size - 1 downTo pageData.page + 2) {
                                if (0 <= i && pageDataList.size > i) {
                                    pageDataList.removeAt(i)
                                }
                            }
                        }
                    }
                }
                //页面数据变更
                adapter.notifyDataSetChanged()
                // adapterConvert compares each row's position with select to draw the check mark.
                pageData.select = position
                //刷新界面
                requireView().findViewById<DachshundTabLayout2>(R.id.tab_area).setupWithViewPager(viewPager, getTitles())
                viewPagerAdapter?.notifyDataSetChanged()
                // Selecting tab page + 1 moves the view to the level that was just filled.
                requireView().findViewById<DachshundTabLayout2>(R.id.tab_area).getTabAt(pageData.page + 1)?.select()
            } else {
                //全部数据已选择 新数据集合进行组织
                val datas = ArrayList<String>()
                for (i in pageDataList) {
                    // Pages before the tapped one that were picked are kept and the leaf name goes
                    // last, so a province and a city plus the tapped district give three names.
                    if (i.page < pageData.page && i.title != "请选择") {
                        datas.add(i.title)
                    }
                }
                // The leaf's own name goes last, and rsp receives the list before the dialog
                // closes.
                datas.add(data.name)
                rsp?.invoke(datas)
                dismiss()
            }
        }
        v.adapter = itemAdapetr
    }

    private fun adapterConvert(helper: BaseViewHolder, item: DistrictItem, pageData: PageData) {
        val name = helper.getView<TextView>(R.id.text)
        name.text = item.name
        // Rows are recycled, so both branches set the selected state and the drawable. Only the
        // row whose position equals select shows the check.
        if (helper.adapterPosition == pageData.select) {
            name.isSelected = true
            name.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.map_ic_poi_check, 0)
        } else {
            name.isSelected = false
            name.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        }
    }

    override fun onClick(v: View?) {
        // Only the close button is given this listener, so no other id reaches it.
        when (v?.id) {
            R.id.btn_close -> {
                dismiss()
            }
        }
    }
}
