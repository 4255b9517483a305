/*
 * Shows a post's images as a grid of thumbnails. setImageUrls replaces every child with one
 * rounded ImageView per URL, after passing each URL through ImageService.imageWatermark, and a tap
 * opens the Diooto full-screen viewer at that image. onMeasure picks the column count from the
 * number of children, gives every child the same fixed size and works out this view's own size.
 * onLayout then places the children by row and column, using the itemWidth, itemHeight,
 * mColumnCount and mSpacing that onMeasure stored, so it relies on a measure pass having run
 * first.
 */
package com.quarolix.find.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.quarolix.base.glide.GlideUtils
import com.quarolix.base.oss.ImageService
import com.quarolix.diooto.Diooto
import com.quarolix.diooto.interfaces.CircleIndexIndicator
import com.quarolix.diooto.interfaces.DefaultCircleProgress

class FriendsImageLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ViewGroup(context, attrs, defStyleAttr) {

    // item的宽度
    var itemWidth: Int = 0
        private set

    // item的高度
    var itemHeight: Int = 0
        private set

    // 列数
    private var mColumnCount: Int = 0

    // item的宽高比
    var itemAspectRatio = 1f

    // 格子之间的距离
    private var mSpacing = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        DEFAULT_SPACING,
        context.resources.getDisplayMetrics()
    )

    /**
     * invalidate only asks for a redraw, and onMeasure overwrites mColumnCount from the child
     * count, so a value set here lasts only until the next measure pass.
     */
    var columnCount: Int
        get() = mColumnCount
        set(value) {
            mColumnCount = value
            invalidate()
        }

    /**
     * Spacing is read in measure and layout, but invalidate does not request a new layout, so a
     * new value shows only after the next layout pass.
     */
    var spacing: Float
        get() = mSpacing
        set(value) {
            mSpacing = value
            invalidate()
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val oItemCount = childCount
        val oWidth = MeasureSpec.getSize(widthMeasureSpec)

        when (oItemCount) {
            // 只有一张图片，按原始比例显示
            1 -> {
                // A single image spans half the width and keeps its ratio: at 1080px wide,
                // itemSize is 540, so ratio 0.75 gives 405x540 and ratio 2 gives 540x270.
                mColumnCount = 1
                // 尺寸 = 最大宽度 * 百分比
                val itemSize = (oWidth * MAX_WIDTH_PERCENTAGE).toInt()
                if (itemAspectRatio < 1) {
                    // 竖向图片，要保证显示不会太小（适应高度）
                    itemHeight = itemSize
                    itemWidth = (itemAspectRatio * itemHeight).toInt()
                } else {
                    // 横向图片，要保证显示不会太小（也适应宽度）
                    itemWidth = itemSize
                    itemHeight = (itemWidth / itemAspectRatio).toInt()
                }
            }
            // Two or four images use two columns but still divide the width by 3, so their cells
            // match the three-column size. At 1080px with 5px spacing, each cell is (1080-10)/3,
            // truncated to 356.
            2, 4 -> {
                mColumnCount = 2
                itemWidth =
                        ((oWidth - paddingLeft - paddingRight - 2 * mSpacing) / 3).toInt()
                itemHeight = (itemWidth / itemAspectRatio).toInt()
            }
            else -> {
                mColumnCount = 3
                itemWidth =
                        ((oWidth - paddingLeft - paddingRight - 2 * mSpacing) / 3).toInt()
                itemHeight = (itemWidth / itemAspectRatio).toInt()
            }
        }

        // 给每个View设置宽高
        for (i in 0 until childCount) {
            val oView = getChildAt(i)
            val oLayoutParams = oView.layoutParams
            oLayoutParams.width = itemWidth
            oLayoutParams.height = itemHeight
            measureChild(oView, widthMeasureSpec, heightMeasureSpec)
        }

        // Mode 0 is UNSPECIFIED. In that case, or with AT_MOST, the height becomes exactly the
        // rows' total. An EXACTLY spec passes through unchanged.
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val newHeightMeasureSpec = if (heightMode == MeasureSpec.AT_MOST || heightMode == 0)
            MeasureSpec.makeMeasureSpec(getDesiredHeight(itemHeight), MeasureSpec.EXACTLY)
        else
            heightMeasureSpec

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)

        if (widthMode == MeasureSpec.AT_MOST || widthMode == 0) {
            super.onMeasure(
                MeasureSpec.makeMeasureSpec(
                    getDesiredWidth(itemWidth),
                    MeasureSpec.EXACTLY
                ), newHeightMeasureSpec
            )
        } else {
            super.onMeasure(widthMeasureSpec, newHeightMeasureSpec)
        }
    }

    /**
     * Every child has fixed pixel layoutParams, so getChildMeasureSpec returns EXACTLY with that
     * size whatever padding is passed in.
     */
    override fun measureChild(child: View, parentWidthMeasureSpec: Int, parentHeightMeasureSpec: Int) {
        val params = child.layoutParams
        child.measure(
            ViewGroup.getChildMeasureSpec(
                parentWidthMeasureSpec,
                paddingLeft + paddingRight, params.width
            ),
            ViewGroup.getChildMeasureSpec(parentHeightMeasureSpec, paddingLeft + paddingRight, params.height)
        )
    }

    private fun getDesiredHeight(mItemHeight: Int): Int {
        val oItemCount = childCount
        var oResultHeight = 0
        oResultHeight += paddingTop + paddingBottom
        if (oItemCount > 0) {
            // Rows minus one, from integer division: 5 images in 3 columns gives row 1, so the
            // height is 2 cells plus 1 gap plus vertical padding.
            val row = (oItemCount - 1) / mColumnCount
            oResultHeight += ((row + 1) * mItemHeight + row * mSpacing).toInt()
        }
        return oResultHeight
    }

    private fun getDesiredWidth(mItemWidth: Int): Int {
        val oItemCount = childCount
        var oResultWidth = 0
        oResultWidth += paddingLeft + paddingRight
        if (oItemCount > 0) {
            // Three 356px columns with 5px gaps give 3*356+2*5 = 1078 plus horizontal padding.
            oResultWidth += if (oItemCount < mColumnCount)
                (mItemWidth * oItemCount + mSpacing * (oItemCount - 1)).toInt()
            else
                (mItemWidth * mColumnCount + mSpacing * (mColumnCount - 1)).toInt()
        }
        return oResultWidth
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // 所有子View一个个摆放
        for (i in 0 until childCount) {
            val oView = getChildAt(i)
            // Row-major order: with 3 columns, index 4 goes to row 1, column 1.
            val row = i / mColumnCount
            val column = i % mColumnCount

            val left = (paddingLeft + column * (itemWidth + mSpacing)).toInt()
            val top = (paddingTop + row * (mSpacing + itemHeight)).toInt()
            val right = left + itemWidth
            val bottom = top + itemHeight
            oView.layout(left, top, right, bottom)
        }
    }

    /**
     * Null or empty input leaves the view with no children. The ratio is used only for a single
     * image and only if it is non-null and non-zero; otherwise cells are square.
     */
    fun setImageUrls(imageUrls: ArrayList<String>?, ratio: Float?) {
        removeAllViews()
        if (imageUrls == null || imageUrls.isEmpty()) {
            return
        }

        itemAspectRatio = if (imageUrls.size == 1 && ratio != 0f && ratio != null)
            ratio
        else
            1f

        // 给每张图片地址加上水印
        imageUrls.forEachIndexed { index, s ->

            val newUrl = ImageService.imageWatermark(s)

            // Writes back into the caller's list, so the caller sees the watermarked URLs, and
            // passing the same list again passes them through imageWatermark a second time.
            imageUrls[index] = newUrl
        }

        // One array is shared by every click listener. It is filled as the loop runs, so by the
        // time a tap happens every slot holds its ImageView.
        val views = arrayOfNulls<View>(imageUrls.size)
        for (i in 0 until imageUrls.size) {
            val photoView = ImageView(context)
            GlideUtils.loadRoundImg(photoView, imageUrls[i], 5f, "")
            views[i]=photoView
            addView(photoView)
            photoView.setOnClickListener(object :OnClickListener{
                // i is captured per listener, so the viewer opens at the tapped image, with the
                // full list and the views array.
                override fun onClick(v: View) {
                    // 实例
                    Diooto(v.context)
                        .urls(imageUrls)  // 图片地址集合
                        .type(1)  // 预览类型
                        .immersive(true)//是否是沉浸式状态栏
                        .position(i) // 初始位置
                        .views(views)  // 集合的View
                        .setIndicator(CircleIndexIndicator())  // 角标样式
                        .setProgress(DefaultCircleProgress())  // 进度样式
                        .loadPhotoBeforeShowBigImage { photoView, index ->
                            photoView?.displayImage(imageUrls[index]) //加载大图
                        }
                        .start()  // 启动
                }

            })

        }
    }

    /**
     * The single-image size is half the measured width, and the spacing is converted from dp to px
     * once, when the view is constructed.
     */
    companion object {
        // 宽度比例（相对于父容器）
        private val MAX_WIDTH_PERCENTAGE = (1.0 / 2).toFloat()

        // 格子之间的距离，单位：DP
        private val DEFAULT_SPACING = 2.5f
    }
}
