/*
 * Opens the map screen at the point of interest's coordinates, with the title and snippet joined
 * by ",," as the label.
 */
package com.quarolix.message.tim

import android.view.View
import com.amap.api.services.core.PoiItem
import com.quarolix.base.utils.JumpUtil

class PoiAddressClickListener(private val poi: PoiItem) : View.OnClickListener {

    override fun onClick(v: View) {
        JumpUtil.jumpMapActivity(
            poi.latLonPoint.latitude,
            poi.latLonPoint.longitude,
            poi.title + ",," + poi.snippet
        )
    }

}
