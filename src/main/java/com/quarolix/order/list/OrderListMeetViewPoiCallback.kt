/*
 * Stores a looked-up PoiItem on the row's OrderInfo, then has the fragment write it into the row's
 * address text and address image views. It implements a function type so it can be passed wherever
 * a (PoiItem) -> Unit is expected.
 */
package com.quarolix.order.list

import android.widget.TextView
import com.amap.api.services.core.PoiItem
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quarolix.base.bean.order.OrderInfo
import com.quarolix.order.R

class OrderListMeetViewPoiCallback constructor(
    private val outer: OrderListAdapter,
    private val item: OrderInfo,
    private val helper: BaseViewHolder
) :
    (PoiItem) -> Unit {
    override fun invoke(poiItem: PoiItem) {
        item.poiItem = poiItem
        outer.fragment.setPoiAddress(
            poiItem,
            helper.getView<TextView>(R.id.address)
        )
        outer.fragment.setPosAddressIMG(
            poiItem,
            helper.getView<TextView>(R.id.addressImg)
        )
    }
}
