/*
 * Binds each Int item into the iv_image view by handing its string form to GlideUtils.loadHead.
 */
package com.quarolix.order.create

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quarolix.base.glide.GlideUtils
import com.quarolix.order.R

class HeadAdapter(private val sourceList: List<*>, layoutResId: Int, data1: MutableList<Int>?) :
    BaseQuickAdapter<Int, BaseViewHolder>(layoutResId, data1) {
    override fun convert(helper: BaseViewHolder, item: Int) {
        // The Int itself becomes the text argument, so 42 is passed as "42"; the other three
        // arguments are fixed.
        GlideUtils.loadHead(
            helper.getView<ImageView>(R.id.iv_image),
            item.toString(),
            null,
            false,
            true
        )
    }
}
