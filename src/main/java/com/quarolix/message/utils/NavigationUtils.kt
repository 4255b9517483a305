package com.quarolix.message.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Hands a destination to an outside map app for navigation (its web page when the app is absent).
 */
object NavigationUtils {

    /** The navigation choices offered, Gaode first. */
    fun getAvailable(context: Context): List<String> = listOf("高德地图", "腾讯地图")

    fun gaodeGuide(activity: Activity, lat: Double, lon: Double) {
        open(activity, "amapuri://route/plan/?dlat=$lat&dlon=$lon&dev=0&t=0",
            "https://uri.amap.com/navigation?to=$lon,$lat")
    }

    fun tencentGuide(activity: Activity, lat: Double, lon: Double) {
        open(activity, "qqmap://map/routeplan?type=drive&tocoord=$lat,$lon",
            "https://apis.map.qq.com/uri/v1/routeplan?type=drive&tocoord=$lat,$lon")
    }

    private fun open(activity: Activity, appUri: String, webUrl: String) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(appUri)))
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)))
        }
    }
}
