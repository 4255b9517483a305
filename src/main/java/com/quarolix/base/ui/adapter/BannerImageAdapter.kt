/*
 * Displays each banner page as a single full-size image view and picks the image URL by the
 * runtime type of the item. onCreateHolder builds the view in code, with no layout inflation:
 * MATCH_PARENT in both directions and center-cropped. onBindView casts itemView back to ImageView
 * and loads the URL through GlideUtils.
 */
package com.quarolix.base.ui.adapter

import android.view.ViewGroup
import android.widget.ImageView
import com.amap.api.services.poisearch.Photo
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.youth.banner.adapter.BannerAdapter
import com.quarolix.base.bean.home.BannerBean
import com.quarolix.base.bean.pay.VipItem
import com.quarolix.base.glide.GlideUtils

class BannerImageAdapter<T>(datas: List<T>? = null) :
    BannerAdapter<T, BaseViewHolder>(datas) {
    override fun onBindView(
        holder: BaseViewHolder,
        data: T,
        position: Int,
        size: Int
    ) {
        // The cast holds because onCreateHolder always uses the ImageView itself as itemView.
        val imgView = holder.itemView as ImageView
        // An item that is not one of these three types leaves the view as it was bound before.
        when (data) {
            is VipItem -> {
                // The 50px bottom padding applies only to VipItem pages.
                imgView.setPadding(0, 0, 0, 50)
                GlideUtils.loadImg(imgView, data.alert_img)
            }
            is BannerBean -> {
                GlideUtils.loadImg(imgView, data.banner_url)
            }
            is Photo -> {
                imgView.scaleType = ImageView.ScaleType.FIT_XY
                GlideUtils.loadImg(imgView, data.url)
            }
        }
    }

    override fun onCreateHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder {
        val imgView = ImageView(parent.context)
        imgView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        imgView.scaleType = ImageView.ScaleType.CENTER_CROP
        return BaseViewHolder(imgView)
    }

}
