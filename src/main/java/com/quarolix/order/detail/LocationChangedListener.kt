/*
 * Handles the result of the location request that LocateAction starts: on success it stores the
 * fix on the application and signs into the order, and on failure it hides loading and shows the
 * error text.
 */
package com.quarolix.order.detail

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.blankj.utilcode.util.ToastUtils
import com.quarolix.base.BaseApplication
import com.quarolix.base.utils.AmapUtils

internal class LocationChangedListener(val locateAction: LocateAction) : AMapLocationListener {
    override fun onLocationChanged(locationArea: AMapLocation) {
        // An error code of 0 means success; any other code takes the failure branch.
        if (locationArea.errorCode == 0) {
            BaseApplication.locationArea = locationArea
            // Resolve the order's POI first when it is not known yet, then sign in
            if (locateAction.handler.fragment.orderInfo.poiItem == null) {
                // The search result arrives in PoiSearchResultAction, which caches the POI on the
                // order and then signs in with this same fix.
                AmapUtils.poiSearchById(
                    locateAction.handler.fragment.mActivity,
                    locateAction.handler.fragment.orderInfo.poiid,
                    PoiSearchResultAction(this, locationArea)
                )
            } else {
                locateAction.handler.fragment.orderSign(
                    locationArea,
                    locateAction.handler.fragment.orderInfo
                )
            }
        } else {
            // Only this branch hides the loading that LocateAction showed; the success path leaves
            // it shown.
            locateAction.handler.fragment.hideLoading()
            ToastUtils.showShort("定位失败！，错误原因：" + locationArea.errorInfo)
        }
    }
}
