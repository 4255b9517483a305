/*
 * Splits the input-more action list into pages. The outer adapter's items are only page indexes,
 * and binding a page fills a four-column grid with up to eight actions from that page's slice of
 * the list. convert(Any) forwards to convert(Int), and the grid's inner adapter is built once per
 * holder and then refilled.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tencent.qcloud.tim.uikit.R

import kotlin.math.ceil

class ActionsPagerAdapter2(private var mInputMoreList: List<InputMoreActionUnit>?) : BaseQuickAdapter<Any,BaseViewHolder>(R.layout.tuikit_layout_recycleview) {



    override fun convert(holder: BaseViewHolder, item: Any) {
        convert(holder,item as Int)
    }

    companion object {
        /**
         * Denotes the item count of one grid view.
         */
        private const val ITEM_COUNT_PER_GRID_VIEW = 8
        private const val COLUMN_COUNT = 4
    }

    init {
        // Gives the last page index. For 10 actions: 10/8 = 1.25, minus 1 gives 0.25, and ceil
        // gives 1, so there are pages 0 and 1. For 8 actions: 0, so there is one page. An empty
        // list gives -1, so there are no pages. A null list gives 0, so there is one page.
        val total = ceil(mInputMoreList?.size?.div(ITEM_COUNT_PER_GRID_VIEW.toDouble())?.minus(1) ?: 0.toDouble()).toInt()
        val data = mutableListOf<Any>()
        for (i in 0..total){
            data.add(i)
        }
        setNewData(data)
    }

    protected fun convert(helper: BaseViewHolder, item: Int) {
        // End of the slice, capped at the list size. Example: page 1 of 10 actions gives k = 16
        // and max = 10, so the slice is subList(8, 10).
        val k = item.plus(1) * ITEM_COUNT_PER_GRID_VIEW
        val max = if (k>(mInputMoreList?.size?:0))  mInputMoreList?.size ?: 0 else k
        val subList = mInputMoreList?.subList(item * ITEM_COUNT_PER_GRID_VIEW,max)

        val recycle = helper.getView<RecyclerView>(R.id.recycleView);
        // The layout manager and inner adapter are created only on the first bind of this view
        // holder. Later binds give the existing adapter this page's actions.
        if (recycle.layoutManager ==null){
            recycle.layoutManager = GridLayoutManager(helper.itemView.context,COLUMN_COUNT)
        }
        if (recycle.adapter ==null){
            val baseQuickAdapter = object : BaseQuickAdapter<InputMoreActionUnit,BaseViewHolder>(R.layout.chat_input_layout_actoin, subList as MutableList<InputMoreActionUnit>?){
                val subBaseActions = subList

                override fun convert(helper: BaseViewHolder, item: InputMoreActionUnit) {
                    // An id of 0 or less leaves that view as it is.
                    if (item.iconResId > 0) {
                        helper.setImageResource(R.id.imageView,item.iconResId)
                    }
                    if (item.titleId > 0) {
                        helper.setText(R.id.textView,item.titleId)
                    }
                }
            }

            baseQuickAdapter.setOnItemClickListener { adapter, view, position ->
                val unit = adapter.data[position] as? InputMoreActionUnit
                 unit?.onClickListener?.onClick(view);
            }
            recycle.adapter = baseQuickAdapter
        }else{
            // The as? cast gives null for any other adapter type, and in that case the grid keeps
            // its old items.
            @Suppress("UNCHECKED_CAST")
            (recycle.adapter as? BaseQuickAdapter<InputMoreActionUnit, BaseViewHolder>)?.setNewData(subList as MutableList<InputMoreActionUnit>?)
        }

    }
}
