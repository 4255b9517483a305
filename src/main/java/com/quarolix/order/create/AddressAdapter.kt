/*
 * Binds each AMap POI search result into a list row showing its first photo, title, rating,
 * opening hours, snippet and straight-line distance from the location stored in BaseApplication,
 * which is read again on every bind.
 */
package com.quarolix.order.create

import android.widget.ImageView
import androidx.appcompat.widget.AppCompatRatingBar
import com.amap.api.maps2d.AMapUtils
import com.amap.api.maps2d.model.LatLng
import com.amap.api.services.core.PoiItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quarolix.base.BaseApplication
import com.quarolix.base.glide.GlideUtils
import com.quarolix.order.R
import kotlin.random.Random

class AddressAdapter(layoutResId: Int) : BaseQuickAdapter<PoiItem, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: PoiItem) {
        // Only the first photo is loaded; when a POI has no photos the image view is not touched
        // here.
        if (item.photos.isNotEmpty()) {
            GlideUtils.loadImg(
                helper.getView<ImageView>(R.id.img),
                item.photos[0].url
            )
        }
        helper.setText(R.id.name, item.title)

        val ratingBar = helper.getView<AppCompatRatingBar>(R.id.ratingBar)
        // 无评分时随机给一个 0~3 之间的分值
        ratingBar.rating = item.poiExtension.getmRating().toFloatOrNull() ?: (Random.nextInt(3) + Random.nextFloat())
        // The opening hours go into the view with id rating; when they are null or empty, an empty
        // string is set so the label prefix never appears alone.
        helper.setText(
            R.id.rating,
            if (item.poiExtension.opentime.isNullOrEmpty()) "" else "营业时间：" + item.poiExtension.opentime
        )
        helper.setText(R.id.subName, item.snippet)
        if (BaseApplication.locationArea != null) {
            // Passing false makes the distance view visible again, because a reused row view may
            // have been hidden by the branch below.
            helper.setGone(R.id.distance, false)
            val distance = AMapUtils.calculateLineDistance(
                LatLng(BaseApplication.locationArea!!.latitude, BaseApplication.locationArea!!.longitude),
                LatLng(item.latLonPoint.latitude, item.latLonPoint.longitude)
            )

            // The distance is in metres; above 1000 it is shown as truncated whole kilometres,
            // e.g. 2750.4 gives "2km", while exactly 1000 gives "1000m".
            if (distance > 1000) {
                helper.setText(R.id.distance, "${(distance / 1000).toInt()}km")
            } else {
                helper.setText(R.id.distance, "${distance.toInt()}m")
            }
        } else {
            helper.setGone(R.id.distance, true)
        }
    }
}
