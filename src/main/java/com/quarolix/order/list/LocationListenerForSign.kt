/*
 * Receives a location fix for signing in. On success it stores the fix globally and signs the
 * order, first looking up the POI if the order has none. On failure it hides loading and shows the
 * error text.
 */
package com.quarolix.order.list

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.blankj.utilcode.util.ToastUtils
import com.quarolix.base.BaseApplication
import com.quarolix.base.utils.AmapUtils

internal class LocationListenerForSign(val outer: StartLocationForSign): AMapLocationListener {
    override fun onLocationChanged(locationArea: AMapLocation) {
        if (locationArea.errorCode == 0) {
            // Stored globally because OrderSignAfterPoi reads it back later with a non-null
            // assertion.
            BaseApplication.locationArea = locationArea
            if (outer.orderInfo.poiItem != null) {
                outer.outer.fragment.orderSign(BaseApplication.locationArea!!, outer.orderInfo)
            } else {
                // Resolve the POI first, then sign in
                AmapUtils.poiSearchById(outer.outer.fragment.mActivity,outer.orderInfo.poiid,OrderSignAfterPoi(this))
            }
        } else {
            outer.outer.fragment.hideLoading()
            ToastUtils.showShort("定位失败！，错误原因：" + locationArea.errorInfo)
        }
    }
}
