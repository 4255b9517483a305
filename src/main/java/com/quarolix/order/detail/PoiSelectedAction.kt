/*
 * Stores the chosen map point on the order before the fragment displays its address.
 */
package com.quarolix.order.detail

import com.amap.api.services.core.PoiItem

class PoiSelectedAction(private val fragment: OrderDetailFragment) : (PoiItem) -> Unit {
    override fun invoke(data: PoiItem) {
        fragment.orderInfo.poiItem = data
        fragment.setPoiAddress(data)
    }
}
