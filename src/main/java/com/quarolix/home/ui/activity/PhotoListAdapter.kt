/*
 * Binds each Photo in a BaseQuickAdapter list to its item layout. The picture is loaded through
 * GlideUtils.loadPhoto, and a badge over it is picked from status together with is_fire or is_red.
 * A text label is picked from is_self, and the play button is shown only for type 2. Every choice
 * is made on each bind from the item alone.
 */
package com.quarolix.home.ui.activity

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quarolix.base.bean.find.Photo
import com.quarolix.base.glide.GlideUtils
import com.quarolix.home.R

class PhotoListAdapter(layoutResId: Int) :
        BaseQuickAdapter<Photo, BaseViewHolder>(layoutResId) {

    /**
     * Every branch sets the status badge's visibility, so a recycled view does not keep an earlier
     * item's badge.
     */
    override fun convert(helper: BaseViewHolder, item: Photo) {
        val statusImg = helper.getView<ImageView>(R.id.status)
        when (item.status) {
            3 -> {
                GlideUtils.loadPhoto(helper.getView(R.id.photoImg), item.photo_img, item.status)
                statusImg.setImageResource(if (item.is_fire == 1) R.drawable.base_bg_photo_fired else R.drawable.base_bg_photo_fire)
                statusImg.visibility = View.VISIBLE
            }
            2 -> {
                if (item.is_red == 1) {
                    // When is_red is 1, the photo is loaded as if its status were 1 instead of 2,
                    // and the unlocked badge is shown.
                    GlideUtils.loadPhoto(helper.getView(R.id.photoImg), item.photo_img, 1)
                    statusImg.setImageResource(R.drawable.base_bg_photo_red_unlock)
                } else {
                    GlideUtils.loadPhoto(helper.getView(R.id.photoImg), item.photo_img, item.status)
                    statusImg.setImageResource(R.drawable.base_bg_photo_red)
                }
                statusImg.visibility = View.VISIBLE
            }
            else -> {
                GlideUtils.loadPhoto(helper.getView(R.id.photoImg), item.photo_img, item.status)
                // INVISIBLE keeps the badge's space in the layout, unlike GONE.
                statusImg.visibility = View.INVISIBLE
            }
        }
        val tvSelf = helper.getView<TextView>(R.id.tv_self)
        // Values 0 and 1 differ only in label text and share one tint, 2 gets a different tint,
        // and -1 hides the label.
        when (item.is_self) {
            -1 -> {
                tvSelf.visibility = View.INVISIBLE
            }
            0 -> {
                tvSelf.visibility = View.VISIBLE
                tvSelf.text = "女神"
                tvSelf.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#4cbf8f"))
            }
            1 -> {
                tvSelf.visibility = View.VISIBLE
                tvSelf.text = "认证"
                tvSelf.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#4cbf8f"))
            }
            2 -> {
                tvSelf.visibility = View.VISIBLE
                tvSelf.text = "本人"
                tvSelf.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#877a98"))
            }
        }

        helper.setVisible(R.id.btnPlay, item.type == 2)
    }
}
