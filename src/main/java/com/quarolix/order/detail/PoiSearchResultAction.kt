/*
 * Finishes the sign-in path after a POI lookup: it caches the found POI on the order, so later
 * fixes skip the search, then signs in with the location captured earlier.
 */
package com.quarolix.order.detail

import com.amap.api.location.AMapLocation
import com.amap.api.services.core.PoiItem

internal class PoiSearchResultAction(
    private val listener: LocationChangedListener,
    private val locationArea: AMapLocation
) : Function1<PoiItem, Unit> {
    override fun invoke(bean: PoiItem) {
        listener.locateAction.handler.fragment.orderInfo.poiItem = bean
        listener.locateAction.handler.fragment.orderSign(
            locationArea,
            listener.locateAction.handler.fragment.orderInfo
        )
    }
}
