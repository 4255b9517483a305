/*
 * Binds home-list user entries into one of two card layouts, chosen for the whole list at once
 * through itemType rather than per item. The base adapter asks getDefItemViewType for each
 * position. onCreateDefViewHolder maps that type through the layouts table to a layout resource,
 * and convert then fills the views from a HomeListBean. The city line is first written with a
 * fallback text and replaced with a computed distance only when the item's coordinates and
 * BaseApplication.locationArea are both available.
 */
package com.quarolix.home.ui.adapter

import android.animation.Animator
import android.animation.ObjectAnimator
import android.text.TextUtils
import android.util.SparseIntArray
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.amap.api.maps2d.AMapUtils
import com.amap.api.maps2d.model.LatLng
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.animation.BaseAnimation
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quarolix.base.BaseApplication
import com.quarolix.base.bean.home.HomeListBean
import com.quarolix.base.glide.loadImg
import com.quarolix.base.utils.getHeader
import com.quarolix.home.R
import kotlin.LazyThreadSafetyMode

class HomeSubAdapter : BaseQuickAdapter<HomeListBean, BaseViewHolder>(0, null) {
    /**
     * Maps view type to layout resource; init fills only keys 0 (large card) and 1 (small card),
     * so other itemType values find no entry.
     */
    private val layouts by lazy(LazyThreadSafetyMode.NONE) { SparseIntArray() }

    /**
     * Every position reports this same value, so setting it switches the layout for all rows
     * created afterwards.
     */
    var itemType = 0

    init {
        layouts.put(0, R.layout.home_item_fragment_large)
        layouts.put(1, R.layout.home_item_fragment_small)
        animationEnable = true
        // With this set, each position animates only on its first appearance and not when it is
        // scrolled back into view.
        isAnimationFirstOnly = true
        // Items slide up into place when first shown
        adapterAnimation = object : BaseAnimation {
            override fun animators(view: View): Array<Animator> = arrayOf(
                ObjectAnimator.ofFloat(
                    view,
                    "translationY",
                    *floatArrayOf(50f, 1f)
                ).setDuration(300)
            )
        }
    }

    override fun getDefItemViewType(position: Int) = itemType
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int) =
        createBaseViewHolder(parent, layouts[viewType])

    override fun convert(helper: BaseViewHolder, item: HomeListBean) {

        helper.getView<ImageView>(R.id.img).loadImg(getHeader(item.id), item.header_version)
        // The count is compared as a string, so only the exact text "0" hides it.
        helper.setVisible(R.id.tv_photo_num, item.photoNumber != "0")
        helper.setText(R.id.tv_photo_num, item.photoNumber)

        helper.setText(R.id.tv_name, item.nickname)

        // Only for user_type 2 does server_level pick the badge image, with 1 as the fallback for
        // any unlisted level; for other users, is_vip decides whether the badge is shown.
        if (item.user_type == 2) {
            helper.setImageResource(
                R.id.userType, when (item.server_level) {
                    2 -> R.drawable.user_type2_2
                    3 -> R.drawable.user_type2_3
                    else -> R.drawable.user_type2_1
                }
            )
            helper.setGone(R.id.userType, true)
        } else {
            if (item.is_vip == 1) {
                helper.setImageResource(R.id.userType, R.drawable.user_type1)
                helper.setGone(R.id.userType, false)
            } else {
                helper.setGone(R.id.userType, true)
            }
        }
        helper.setGone(R.id.realityFlag, item.is_real == 0)
        helper.setGone(R.id.goddessFlag, item.goddess_real != 1)

        helper.getView<TextView>(R.id.realityFlag).isSelected = item.is_real == 1
        helper.getView<TextView>(R.id.goddessFlag).isSelected = item.goddess_real == 1

        helper.setGone(R.id.iv_online, item.status != 1)
        helper.setText(R.id.tv_age, "${item.age}岁")

        helper.setText(R.id.tv_weight, "${item.weight}KG")
        helper.setText(R.id.tv_height, "${item.height}cm")
        helper.setText(R.id.tv_work, item.work)
        // This fallback text stays when lat_lon is empty, locationArea is null, or lat_lon does
        // not split into exactly two parts.
        helper.setText(
            R.id.tv_city,
            "${String.format("%s·未知距离", item.city.replace("市", ""))}"
        )
        if (!TextUtils.isEmpty(item.lat_lon) && BaseApplication.locationArea != null) {
            // lat_lon is read as latitude, then longitude, separated by a comma.
            val split = item.lat_lon.split(",")
            if (split.size == 2) {
                val calculateLineDistance = AMapUtils.calculateLineDistance(
                    LatLng(BaseApplication.locationArea!!.latitude, BaseApplication.locationArea!!.longitude),
                    LatLng(split[0].toDouble(), split[1].toDouble())
                )
                // The distance is in metres, and km values are truncated, not rounded. For
                // example, 2500 gives "距你2km" and 800 gives "距你800m". Above 1,000,000 (1000 km)
                // the "距你" part is left out, so 1,500,000 gives "1500km".
                if (calculateLineDistance > 1000000) {
                    helper.setText(
                        R.id.tv_city,
                        "${String.format(
                            "%s·" + (calculateLineDistance / 1000).toInt() + "km",
                            item.city.replace("市", "")
                        )}"
                    )
                } else if (calculateLineDistance > 1000) {
                    helper.setText(
                        R.id.tv_city,
                        "${String.format(
                            "%s·距你" + (calculateLineDistance / 1000).toInt() + "km",
                            item.city.replace("市", "")
                        )}"
                    )
                } else {
                    helper.setText(
                        R.id.tv_city,
                        "${String.format(
                            "%s·距你" + calculateLineDistance.toInt() + "m",
                            item.city.replace("市", "")
                        )}"
                    )
                }
            }

        }
        // Any IllegalStateException from setting the sign text is caught here, so it does not
        // escape convert.
        try {
            helper.setText(R.id.tv_sign, item.user_info)
        } catch (e: java.lang.IllegalStateException) {
        }
    }
}
