/*
 * Binds each Photo in the profile photo list to a row built from the layout id given to the
 * constructor. For each item, convert loads the thumbnail, shows a play marker only for type 2,
 * picks a status badge from status and a text label with its tint from is_self(). The badge is
 * hidden for statuses without an image, while the label is only changed for the is_self() values
 * it knows.
 */
package com.quarolix.user.ui

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quarolix.base.bean.find.Photo
import com.quarolix.base.glide.GlideUtils
import com.quarolix.user.R

class UserFragmentInitPhotoListAdapter : BaseQuickAdapter<Photo, BaseViewHolder> {

    constructor(layoutResId: Int) : super(layoutResId)


    override fun convert(helper: BaseViewHolder, item: Photo) {
        GlideUtils.loadPhotoSkipMemoryCache(helper.getView<ImageView>(R.id.photoImg), item.photo_img,1)
        helper.setVisible(R.id.btnPlay, item.type == 2)
        // Status 2 and 3 each get their own badge image; any other status hides the badge with
        // INVISIBLE, keeping its space in the row.
        when(item.status){
            2 -> {
                helper.getView<ImageView>(R.id.status).visibility = View.VISIBLE
                helper.getView<ImageView>(R.id.status).setImageResource(R.drawable.base_bg_photo_red)
            }
            3 -> {
                helper.getView<ImageView>(R.id.status).visibility = View.VISIBLE
                helper.getView<ImageView>(R.id.status).setImageResource(R.drawable.base_bg_photo_fire)
            }
            else -> helper.getView<ImageView>(R.id.status).visibility = View.INVISIBLE
        }

        // -1 hides the label; 0 and 1 share the green tint with different texts, and 2 uses its
        // own tint. Any other value matches no branch and leaves tv_self as the recycled holder
        // last had it.
        when(item.is_self()){
            -1 -> helper.getView<TextView>(R.id.tv_self).visibility = View.INVISIBLE

            0 -> {
                helper.getView<TextView>(R.id.tv_self).visibility = View.VISIBLE
                helper.getView<TextView>(R.id.tv_self).text = "女神"
                helper.getView<TextView>(R.id.tv_self).backgroundTintList = ColorStateList.valueOf(
                    Color.parseColor("#4cbf8f")
                )
            }
            1 -> {
                helper.getView<TextView>(R.id.tv_self).visibility = View.VISIBLE
                helper.getView<TextView>(R.id.tv_self).text = "认证"
                helper.getView<TextView>(R.id.tv_self).backgroundTintList = ColorStateList.valueOf(
                    Color.parseColor("#4cbf8f")
                )
            }
            2 -> {
                helper.getView<TextView>(R.id.tv_self).visibility = View.VISIBLE
                helper.getView<TextView>(R.id.tv_self).text = "本人"
                helper.getView<TextView>(R.id.tv_self).backgroundTintList = ColorStateList.valueOf(
                    Color.parseColor("#877a98")
                )
            }
        }
    }

}
