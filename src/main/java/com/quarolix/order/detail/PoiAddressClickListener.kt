/*
 * Opens the map screen at the POI's latitude and longitude, labelled with the POI title and
 * snippet joined by two commas.
 */
package com.quarolix.order.detail

import android.view.View
import com.amap.api.services.core.PoiItem
import com.quarolix.base.utils.JumpUtil

class PoiAddressClickListener(private val item: PoiItem) : View.OnClickListener {
    override fun onClick(view: View) {
        JumpUtil.jumpMapActivity(
            item.latLonPoint.latitude,
            item.latLonPoint.longitude,
            item.title + ",," + item.snippet
        )
    }
}
