/*
 * Splits a gift list into pages of eight and shows each page as a four-column grid inside one
 * pager item, so the outer adapter's data is only page numbers. Each page binds its own inner
 * adapter over a subList slice. Covers ending in svga are decoded from assets through the shared
 * parser, and other covers load through GlideUtils. Selection is one global index, page times
 * eight plus grid slot, shared by all pages. Tapping the selected gift fires the callback, and
 * tapping any other gift moves the highlight.
 */
package com.quarolix.base.ui.gift

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.quarolix.base.R
import com.quarolix.base.bean.message.GiftList
import com.quarolix.base.glide.GlideUtils
import kotlin.math.ceil

class GiftPagerAdapter(
    private var parser: SVGAParser,
    private val mInputMoreList: List<GiftList.GiftItem>?,
    private var callback: ((giftItem: GiftList.GiftItem) -> Unit)?,
) : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.tuikit_layout_recycleview) {

    companion object {
        private const val COLUMN_COUNT = 4

        private const val ITEM_COUNT_PER_GRID_VIEW = 8
    }

    var selectedPosition: Int = 0

    /**
     * Each gift bind appends its holder here, and nothing in this adapter removes entries, so
     * rebinding a page adds its holders again.
     */
    var svgaList: ArrayList<BaseViewHolder>

    init {
        // index of the last page, eight gifts per page
        val width = ceil(mInputMoreList?.size?.div(8.0)?.minus(1) ?: 0.0).toInt()
        val datas = ArrayList<Int>()
        // Worked numbers: 20 gifts give ceil(1.5) = 2, so pages 0 to 2. 16 gifts give pages 0 and
        // 1. An empty list gives 0 to -1, so there are no pages. A null list gives a single page
        // 0.
        for (i in 0..width) {
            datas.add(i)
        }
        setNewData(datas)
        svgaList = arrayListOf()
    }

    override fun convert(helper: BaseViewHolder, item: Int) {
        val end = ITEM_COUNT_PER_GRID_VIEW * (item + 1)
        // Clamps the slice end to the list size. With 20 gifts, page 2 has end 24, so it shows
        // subList(16, 20), which is four gifts.
        val last = if (end > (mInputMoreList?.size ?: 0)) {
            mInputMoreList?.size
        } else {
            end
        }
        val datas: List<GiftList.GiftItem>? = mInputMoreList?.subList(item * 8, last ?: 0)
        val recyclerView: RecyclerView = helper.getView(R.id.recycleView)
        val layoutManager = GridLayoutManager(helper.itemView.context, COLUMN_COUNT)
        recyclerView.layoutManager = layoutManager
        // Copied because the inner convert's parameter named item shadows this page number.
        val page = item
        val giftAdapter = object :
            BaseQuickAdapter<GiftList.GiftItem, BaseViewHolder>(R.layout.base_gift_item, datas?.toMutableList()) {
            override fun convert(helper: BaseViewHolder, item: GiftList.GiftItem) {
                val img = helper.getView<SVGAImageView>(R.id.svgaImg)
                if (item.min_cover.endsWith("svga")) {
                    val mapPath = "gift/" + item.id + ".g"
                    parser.decodeFromAssets(mapPath, object : SVGAParser.ParseCompletion {
                        override fun onComplete(videoItem: SVGAVideoEntity) {
                            img.videoItem = videoItem
                            img.startAnimation()
                        }

                        override fun onError() {
                        }
                    })
                } else {
                    GlideUtils.loadPhoto(img, item.min_cover, 1)
                }
                helper.setText(R.id.giftName, item.gift_name)
                helper.setText(R.id.giftPrice, item.money)
                // selectedPosition is one value shared by every page and holds the index across
                // all pages.
                if (page * ITEM_COUNT_PER_GRID_VIEW + helper.adapterPosition == selectedPosition) {
                    helper.itemView.setBackgroundResource(R.drawable.message_gift_stroke)
                } else {
                    helper.itemView.setBackgroundResource(0)
                }
                svgaList.add(helper)
            }
        }

        giftAdapter.setOnItemClickListener { adapter, view, position ->
            var data = adapter.data[position] as GiftList.GiftItem
            val index = page * ITEM_COUNT_PER_GRID_VIEW + position
            if(selectedPosition == index){
                callback?.invoke(data)
            }else{
                // Example: with 10 selected (page 1, slot 2), tapping slot 3 on page 0 rebinds the
                // whole of page 1 to clear its highlight. It then sets the selection to 3 and
                // refreshes slot 3 on this page.
                val oldPage = selectedPosition / ITEM_COUNT_PER_GRID_VIEW
                if (oldPage == page) {
                    giftAdapter.notifyItemChanged(selectedPosition - page * ITEM_COUNT_PER_GRID_VIEW)
                } else {
                    this@GiftPagerAdapter.notifyItemChanged(oldPage)
                }
                selectedPosition = index
                giftAdapter.notifyItemChanged(position)
            }
        }
        recyclerView.adapter = giftAdapter
    }

}
