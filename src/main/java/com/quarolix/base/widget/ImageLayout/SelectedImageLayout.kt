/*
 * A ViewGroup whose children are built in setImageUrls: one FrameLayout per picked item, holding
 * its image and delete button, plus an optional add cell. It lays them out itself in a
 * three-column grid of square cells 8dp apart. onMeasure and onLayout derive the same cell size
 * from the width, and the height grows by whole rows. Delete and add clicks go to one listener,
 * which can tell them apart by view id and tag.
 */
package com.quarolix.base.widget.ImageLayout

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.blankj.utilcode.util.SizeUtils
import com.luck.picture.lib.entity.LocalMedia
import com.quarolix.base.R
import com.quarolix.base.glide.GlideUtils
import com.quarolix.base.utils.pictureselector.PictureUtils

/**
 * Grid of picked images (type 1) or one video (type 2), each with a delete button
 * (id R.id.btnDelete, tag = its position), followed by an add cell while fewer than mMaxSize
 * images are picked. Both kinds of click go to the listener.
 */
class SelectedImageLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        ViewGroup(context, attrs, defStyleAttr) {
    /**
     * The default is 9. A new value takes effect only on the next setImageUrls call.
     */
    private var mMaxSize = 9
    private val spacing = SizeUtils.dp2px(8f)

    fun setmMaxSize(maxSize: Int) {
        mMaxSize = maxSize
    }

    fun setImageUrls(urls: List<LocalMedia>?, type: Int, listener: OnClickListener?) {
        // Every call rebuilds all cells, so the list passed must be the whole selection, not an
        // addition.
        removeAllViews()
        urls?.forEachIndexed { i, media ->
            val cell = FrameLayout(context)
            val image = ImageView(context)
            GlideUtils.loadRoundImg(image, PictureUtils.handleResult(media), 5f)
            cell.addView(image, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            val delete = ImageView(context).apply {
                id = R.id.btnDelete
                // The tag holds the item's position in urls, so a delete click can say which item
                // to remove.
                tag = i
                setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
                setOnClickListener(listener)
            }
            val size = SizeUtils.dp2px(24f)
            cell.addView(delete, FrameLayout.LayoutParams(size, size, Gravity.END or Gravity.TOP))
            addView(cell)
        }
        val count = urls?.size ?: 0
        // The add cell appears when nothing is picked, or for images while the count is below
        // mMaxSize. With mMaxSize 9, nine images give no add cell, and a picked video (type 2)
        // never gets one.
        if (count == 0 || (type != 2 && count < mMaxSize)) {
            addView(ImageView(context).apply {
                scaleType = ImageView.ScaleType.CENTER
                setBackgroundColor(Color.parseColor("#F2F2F2"))
                setImageResource(android.R.drawable.ic_input_add)
                setOnClickListener(listener)
            })
        }
    }

    /**
     * Example: a width of 1080 px with 8dp = 24 px spacing gives (1080 - 48) / 3 = 344 px per
     * cell.
     */
    private fun cellSize(width: Int) = (width - spacing * (COLUMNS - 1)) / COLUMNS

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val cell = cellSize(width)
        val spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY)
        for (i in 0 until childCount) getChildAt(i).measure(spec, spec)
        // This rounds up: 4 children need (4 + 2) / 3 = 2 rows.
        val rows = (childCount + COLUMNS - 1) / COLUMNS
        // Spacing goes only between rows: 2 rows of 344 px give 344 × 2 + 24 = 712 px. With no
        // children the height is 0.
        setMeasuredDimension(width, if (rows == 0) 0 else rows * cell + (rows - 1) * spacing)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val cell = cellSize(r - l)
        for (i in 0 until childCount) {
            // Child 4 sits at column 4 % 3 = 1 and row 4 / 3 = 1, so both x and y equal cell +
            // spacing.
            val x = i % COLUMNS * (cell + spacing)
            val y = i / COLUMNS * (cell + spacing)
            getChildAt(i).layout(x, y, x + cell, y + cell)
        }
    }

    private companion object {
        const val COLUMNS = 3
    }
}
