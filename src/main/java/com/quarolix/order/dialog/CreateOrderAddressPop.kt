/*
 * Shows a half-screen popup with two lists side by side: the left lists top-level districts, and
 * the right lists the children of the selected one. Picking a right-hand item sends its adcode,
 * its parent's name, its own name and its centre to the callback, then closes the popup. The data
 * comes from a district query in setData or from a caller's list in setBusinessAreaData. The
 * selection is kept in two places: each left item's level field ("1" means selected, "0" means
 * not) and pPosition.
 */
package com.quarolix.order.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.district.DistrictItem
import com.amap.api.services.district.DistrictResult
import com.amap.api.services.district.DistrictSearch
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quarolix.base.skin.SkinManager
import com.quarolix.base.utils.AmapUtils
import com.quarolix.order.R

class CreateOrderAddressPop(context: Context) : PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenHeight()/2) {

    /**
     * Declared before adapter1 because that adapter is built around this same list. Code that
     * changes the list only needs to call adapter1.notifyDataSetChanged() to update the left side.
     */
    private val provinceList: ArrayList<DistrictItem> = ArrayList()
    /**
     * Index of the left item whose children fill the right list. adapter2ClickEvent reads it to
     * resolve which parent a right-hand click belongs to.
     */
    private var pPosition: Int = 0
    private var list1: RecyclerView? = null
    private var list2: RecyclerView? = null

    /**
     * Set through setCallBack. If it is null, a right-hand click only dismisses the popup.
     */
    private var rsp: ((AddressCallBackBean) -> Unit)? = null

    data class AddressCallBackBean(
         var areaCode: String? = null,
         var provinceName: String? = null,
         var cityName: String? = null,
         var centerPoint: LatLonPoint? = null
    )

    private var type: Int = 0

    //一级
    private val adapter1: BaseQuickAdapter<DistrictItem, BaseViewHolder> =
        object : BaseQuickAdapter<DistrictItem, BaseViewHolder>(
            R.layout.order_pop_create_order_address_item,
            provinceList
        ) {
            // Only the item whose level is "1" gets the white background and accent text. Every
            // other item is drawn with the thin-line colour and black text.
            override fun convert(helper: BaseViewHolder, item: DistrictItem) {
                helper.setText(R.id.content, item.name)
                helper.itemView.setBackgroundColor(
                    SkinManager.getInstance().getColor(
                        if (item.level == "1") R.color.colorWhite else R.color.line_thin_color
                    )
                )
                helper.setTextColor(
                    R.id.content, SkinManager.getInstance().getColor(
                        if (item.level == "1") R.color.colorAccent else R.color.colorBlack
                    )
                )
            }
        }
    //二级
    private val adapter2: BaseQuickAdapter<DistrictItem, BaseViewHolder> =
        object : BaseQuickAdapter<DistrictItem, BaseViewHolder>(R.layout.order_pop_create_order_address_item){
            override fun convert(helper: BaseViewHolder, item: DistrictItem) {
                // Removes the two suffixes shown from the name before displaying it. A null name
                // gives null text.
                helper.setText(R.id.content, item.name?.replace("街道","")?.replace("镇",""))
                // Hides the divider view with id line on every right-hand row.
                helper.setGone(R.id.line,false)
                helper.itemView.setBackgroundColor(
                    SkinManager.getInstance().getColor(
                        R.color.colorWhite
                    )
                )
            }
        }

    init {
        val view = View.inflate(context, R.layout.order_pop_create_order_address, null)
        contentView = view
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(SkinManager.getInstance().getColor(R.color.colorWhite)))

        list1 = view.findViewById(R.id.list1)
        list1?.layoutManager = LinearLayoutManager(context)
        list1?.adapter = adapter1

        list2 = view.findViewById(R.id.list2)
        list2?.layoutManager = LinearLayoutManager(context)
        list2?.adapter = adapter2

        adapter1.setOnItemClickListener { _, _, position ->
            adapter1ClickEvent(position)
        }

        adapter2.setOnItemClickListener { _, _, position ->
            adapter2ClickEvent(position)
        }
        type = 1
    }

    /**
     * A left item with no children closes the popup without calling the callback. Otherwise every
     * level is reset and then only the clicked item is set to "1", so exactly one item is
     * highlighted.
     */
    private fun adapter1ClickEvent(position: Int) {
        if (provinceList[position].subDistrict.isEmpty()) {
            dismiss()
        } else {
            provinceList.forEach {
                it.level = "0"
            }
            pPosition = position
            provinceList[pPosition].level = "1"
            adapter1.notifyDataSetChanged()
            // The right list now holds this item's children, which keeps adapter2's positions
            // matching provinceList[pPosition].subDistrict.
            adapter2.setNewData(provinceList[position].subDistrict)
        }
    }

    private fun adapter2ClickEvent(position: Int) {
        // Clears the left highlight, since the popup closes right after the callback.
        provinceList[pPosition].level = "0"
        val subDistrict = provinceList[pPosition].subDistrict?.get(position)
        rsp?.invoke(AddressCallBackBean(
            subDistrict?.adcode,
            provinceList[pPosition].name,
            subDistrict?.name,
            subDistrict?.center
        ))
        dismiss()
    }

    fun setCallBack(callback: (AddressCallBackBean) -> Unit) {
        rsp = callback
    }

    /**
     * On the first call the list is empty, so the query starts and notifyData runs at once with no
     * effect. notifyData runs again when the query result arrives. Later calls reuse the list that
     * is already loaded.
     */
    fun setData(provinceName: String, cityName: String) {
        type = 1
        if (provinceList.isEmpty()) {
            AmapUtils.queryDistrict(contentView.context, "中国",
                callback = object : DistrictSearch.OnDistrictSearchListener {
                    override fun onDistrictSearched(result: DistrictResult) {
                        // Takes the children of the first returned district as the left-hand
                        // entries.
                        provinceList.addAll(result.district[0].subDistrict)
                        notifyData(provinceName, cityName)
                    }
                }
            )
        }
        notifyData(provinceName, cityName)
    }

    /**
     * Marks the first left item whose name equals provinceName, loads its children, and records
     * the index of the first child named cityName. If no province matches, pPosition is left
     * unchanged and cPosition stays 0. For example, a province at index 3 with the city at index 2
     * scrolls the lists to 3 and 2.
     */
    private fun notifyData(provinceName: String, cityName: String) {
        var cPosition = 0
        run breaking@{
            provinceList.forEachIndexed { index, districtItem ->
                if (districtItem.name == provinceName) {
                    provinceList.forEach {
                        it.level = "0"
                    }
                    districtItem.level = "1"
                    pPosition = index
                    adapter2.setNewData(districtItem.subDistrict)
                    run Break@{
                        districtItem.subDistrict?.forEachIndexed { index2, city ->
                            if (city.name == cityName) {
                                cPosition = index2
                                city.level = "1"
                                return@Break
                            }
                        }
                    }
                    return@breaking
                }
            }
        }
        adapter1.notifyDataSetChanged()
        list1?.scrollToPosition(pPosition)
        list2?.scrollToPosition(cPosition)
    }

    /**
     * When type is 3, a synthetic first entry with five radius children and level "1" is added at
     * the front of the caller's own list. That list is then copied into provinceList.
     */
    fun setBusinessAreaData(type: Int, it: List<DistrictItem>, select: String? = null) {
        this.type = type
        if (type == 3) {
            val d0 = DistrictItem()
            d0.name = "附近"
            d0.adcode = "000000"

            val d0s = ArrayList<DistrictItem>()
            val d01 = DistrictItem()
            d01.name = "1km"
            d0s.add(d01)
            val d02 = DistrictItem()
            d02.name = "2km"
            d0s.add(d02)
            val d03 = DistrictItem()
            d03.name = "3km"
            d0s.add(d03)
            val d04 = DistrictItem()
            d04.name = "5km"
            d0s.add(d04)
            val d05 = DistrictItem()
            d05.name = "10km"
            d0s.add(d05)
            d0.level = "1"
            d0.subDistrict = d0s
            (it as ArrayList).add(0, d0)
        }
        provinceList.clear()
        provinceList.addAll(it)
        adapter1.notifyDataSetChanged()
        // it[0] requires a non-empty list. This line fills the right side with the first item's
        // children.
        adapter2.setNewData(it[0].subDistrict)
        // select is split on "-" and only the first part is compared with the left names. For
        // example, "A-B" clicks the left item named "A". Each match runs adapter1ClickEvent, which
        // dismisses the popup when the matched item has no children. Any exception thrown here is
        // ignored.
        try {
            val ns = select?.split("-")
            provinceList.forEachIndexed { index, districtItem ->
                if (districtItem.name == ns?.get(0)) {
                    adapter1ClickEvent(index)
                }
            }
        } catch (_: Exception) {

        }
    }
}
