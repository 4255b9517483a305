/*
 * An SVGA animation view that draws a static bitmap while unselected and plays the SVGA animation
 * while selected. The bitmap comes from the static_image styled attribute, and its size is
 * recorded when it loads. onSizeChanged centers the bitmap horizontally at the top, and onDraw
 * chooses between the two drawings by isSelected.
 */
package com.quarolix.www.com.widght

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet

import com.opensource.svgaplayer.SVGAImageView
import com.quarolix.www.com.R

class HomeSVGAImageView : SVGAImageView {
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)

        // Runs on every setSelected call, including false. While unselected, onDraw still draws
        // only the bitmap.
        startAnimation()
    }
    constructor(context:Context):super(context){
    }

    constructor(context: Context,attrs:AttributeSet?):super(context,attrs){
        attrs?.let { loadAttrs(it) }
    }

    constructor(context: Context,attrs: AttributeSet?,defStyleAtt:Int):super(context,attrs,defStyleAtt){
        attrs?.let { loadAttrs(it) }
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var bitmap:Bitmap? = null

    private var destRect:Rect? = null
    private fun loadAttrs(it: AttributeSet) {
        with(context.theme) {
            val attrs = obtainStyledAttributes(it,R.styleable.HomeSVGAImageView,0,0)
            val resource = attrs.getResourceId(R.styleable.HomeSVGAImageView_static_image,0)
            if (resource != 0) {
                bitmap = BitmapFactory.decodeResource(resources,resource)
                bitmap?.let {
                    bitWidth = it.width
                    bitHeight = it.height
                }
            }

            attrs.recycle()
        }
    }

    private var bitWidth = 0
    private var bitHeight = 0

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The bitmap keeps its native size. For example, w = 200 with a 120x80 bitmap gives
        // offsetX 40 and destRect (40,0,160,80). A bitmap wider than the view gets a negative
        // offset.
        val offsetX = (w-bitWidth)/2
        destRect = Rect(offsetX,0,offsetX+bitWidth,bitHeight)
    }

    override fun onDraw(canvas: Canvas?) {
        if (isSelected) {
            super.onDraw(canvas)
        } else {
            // Nothing is drawn until both a bitmap was loaded and a size change has set destRect.
            bitmap?.let {b ->
                destRect?.let {
                    canvas?.drawBitmap(b,null,it,paint)
                }
            }
        }
    }
}
