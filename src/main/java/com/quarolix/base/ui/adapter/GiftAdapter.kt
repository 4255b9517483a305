/*
 * Lays out gift cells in a grid, each a quarter of the screen wide less 10dp. A cell plays an SVGA
 * animation from assets when the cover URL ends with "svga", and otherwise shows a static image.
 * Before decoding, the view is tagged with the item id, so a late decode result for a view that
 * has since been recycled is dropped. One cell, the one at selectedPosition, gets a stroke
 * background.
 */
package com.quarolix.base.ui.adapter

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.quarolix.base.R
import com.quarolix.base.bean.message.GiftList
import com.quarolix.base.glide.GlideUtils

class GiftAdapter(
    private var parser: SVGAParser,
    layoutResId: Int
) : BaseQuickAdapter<GiftList.GiftItem, BaseViewHolder>(layoutResId) {
    // four items per row
    private val width = ScreenUtils.getScreenWidth() / 4 - SizeUtils.dp2px(10f)

    override fun convert(helper: BaseViewHolder, item: GiftList.GiftItem) {
        // Each cell is set to the precomputed width. For example, a 1080px screen at density 3
        // gives 1080/4 - 30 = 240px.
        helper.itemView.layoutParams.width = width
        val view = helper.getView<SVGAImageView>(R.id.svgaImg)
        view.setTag(R.id.svgaImg, item.id)
        if (item.min_cover.endsWith("svga")) {
            // The asset path comes from the item id, not from min_cover, so id 5 decodes
            // "gift/5.g".
            parser.decodeFromAssets("gift/${item.id}.g", object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    // Decoding is asynchronous. If the holder was rebound to another gift in the
                    // meantime, its tag no longer matches and the result is ignored.
                    if (view.getTag(R.id.svgaImg) != item.id) return
                    view.setVideoItem(videoItem)
                    view.startAnimation()
                }

                override fun onError() {

                }

            })
        } else {
            GlideUtils.loadPhoto(view, item.min_cover, 1)
        }
        helper.setText(R.id.giftName, item.gift_name)
        helper.setText(R.id.giftPrice, item.money)

        // The background is cleared in the else branch as well, because a recycled holder may
        // still carry the stroke from a previous position.
        if (helper.adapterPosition == selectedPosition) {
            helper.itemView.setBackgroundResource(R.drawable.message_gift_stroke)
        } else {
            helper.itemView.setBackgroundResource(0)
        }
    }

    /**
     * Starts at 0, so the first gift is highlighted. convert only re-reads this on rebind, so
     * after changing it the adapter must be notified.
     */
    var selectedPosition = 0
}
