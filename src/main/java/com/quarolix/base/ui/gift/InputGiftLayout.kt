/*
 * Inflates the gift layout. Each init call builds a fresh GiftPagerAdapter with the shared SVGA
 * parser and puts it on a horizontal ViewPager2, which resets the selection to 0. The selection
 * getter and setter forward to that adapter; before init, the getter returns null and the setter
 * does nothing.
 */
package com.quarolix.base.ui.gift

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import com.opensource.svgaplayer.SVGAParser
import com.quarolix.base.R
import com.quarolix.base.bean.message.GiftList

class InputGiftLayout(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {


    init {
        init()
    }

    private fun init() {
        View.inflate(context, R.layout.base_gift_layout, this)
    }

    private var adapter: GiftPagerAdapter? = null

    fun init(actions: List<GiftList.GiftItem>?, callback: (((giftItem: GiftList.GiftItem) -> Unit)?)) {
        val parser = SVGAParser.shareParser()
        parser.init(context)
        val viewpager = findViewById<ViewPager2>(R.id.viewPager)
        adapter = GiftPagerAdapter(parser, actions, callback)
        viewpager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        viewpager.adapter = adapter
    }

    fun getSelectedPosition():Int?{
        return adapter?.selectedPosition
    }

    /**
     * Sets the global selection, then highlights only the holder stored at that position in
     * svgaList and clears the rest. Holders not bound yet pick up the highlight when they are
     * bound.
     */
    fun selectSVAGItemByIndex(index:Int){
        val size = adapter?.svgaList?.size
        adapter?.selectedPosition = index
        for(i in 1..(size?:0)){
            val holder = adapter?.svgaList?.get(i-1)
            if(index == i-1){
                holder?.itemView?.setBackgroundResource(R.drawable.message_gift_stroke)
            }else{
                holder?.itemView?.setBackgroundResource(0)
            }
        }
    }
}
