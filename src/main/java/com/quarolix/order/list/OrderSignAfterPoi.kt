/*
 * Continues sign-in after a POI lookup: it caches the POI on the order, then signs with the stored
 * location.
 */
package com.quarolix.order.list

import com.amap.api.services.core.PoiItem
import com.quarolix.base.BaseApplication

internal class OrderSignAfterPoi(private val outer: LocationListenerForSign): (PoiItem) -> Unit {
    override fun invoke(data: PoiItem) {
        outer.outer.orderInfo.poiItem = data
        outer.outer.outer.fragment.orderSign(BaseApplication.locationArea!!, outer.outer.orderInfo)
    }
}
