/*
 * A TabLayout that hides Material's own indicator and draws a custom animated indicator whose
 * motion follows ViewPager2 scrolling. setupWithViewPager builds a TabLayoutMediator that titles
 * the tabs and registers a page-change callback. That callback stores the latest scroll values,
 * takes left, center and right x positions of the current and target tab views, and sets the
 * indicator's play time from the scroll offset. onLayout creates a DachshundIndicator on first
 * layout and replays the stored scroll so the indicator matches the new tab geometry. doChangeSkin
 * reapplies the background and tab text colors from the saved styled attributes.
 */
package com.quarolix.base.widget.dathtablayout

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.SizeUtils
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.quarolix.base.R
import com.quarolix.base.skin.SkinAttrsBean
import com.quarolix.base.skin.SkinChangeFactory
import com.quarolix.base.skin.SkinManager

class DachshundTabLayout2 : TabLayout, SkinChangeFactory {
    companion object {
        /**
         * Indicator thickness in dp, turned into pixels in the constructor.
         */
        private const val DEFAULT_HEIGHT_DP = 6
    }

    /**
     * Holds one child view per tab; the getChildX helpers read tab positions from it.
     */
    private lateinit var mTabStrip: LinearLayout
    private val attrsBean: SkinAttrsBean
    var animatedIndicator: AnimatedIndicatorInterface? = null
        private set
    private var mIndicatorHeight = 0
    private var mIndicatorColor = 0
    private var mCenterAlign = false
    /**
     * Tab the indicator animates away from; changed only when a scroll settles or jumps outside
     * the adjacent pair.
     */
    var currentPosition = 0
        private set
    /**
     * The last three onPageScrolled arguments, replayed in onLayout after tabs move.
     */
    private var mTempPosition = 0
    private var mTempPositionOffset = 0f
    private var mTempPositionOffsetPixels = 0
    private val mAnimatedIndicatorType: Int
    private var tabLayoutMediator: TabLayoutMediator? = null

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
    ) : super(context, attrs, defStyleAttr) {
        // Calling super skips this class's override, so the cached mIndicatorHeight is not set to
        // 0 while the built-in indicator is hidden.
        super.setSelectedTabIndicatorHeight(0)
        // Relies on TabLayout's first child being a LinearLayout; the cast throws otherwise.
        mTabStrip = getChildAt(0) as LinearLayout
        attrsBean = SkinAttrsBean()
        val array = context.obtainStyledAttributes(
            attrs,
            R.styleable.DachshundTabLayout2, defStyleAttr, 0
        )
        // Height, color and alignment come from these defaults; the styled array is kept only for
        // skin lookups.
        mIndicatorHeight = SizeUtils.dp2px(DEFAULT_HEIGHT_DP.toFloat())
        mIndicatorColor = SkinManager.getInstance().getColor(R.color.colorWhite)
        mCenterAlign = false
        mAnimatedIndicatorType = 0
        // Stores the attribute resource IDs for doChangeSkin, so it must run before the array is
        // recycled.
        attrsBean.put(array, R.styleable.DachshundTabLayout2)
        array.recycle()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (mCenterAlign) {
            // Pad the tab strip so the first and last tabs can be scrolled to the center
            val firstChild = (getChildAt(0) as ViewGroup).getChildAt(0)
            val lastChild =
                (getChildAt(0) as ViewGroup).getChildAt((getChildAt(0) as ViewGroup).childCount - 1)
            ViewCompat.setPaddingRelative(
                getChildAt(0),
                width / 2 - (firstChild?.width ?: 0) / 2,
                0,
                width / 2 - (lastChild?.width ?: 0) / 2,
                0
            )
        }
        // The first layout creates the indicator, which then gets the cached color and height.
        if (animatedIndicator == null) {
            setAnimatedIndicator(DachshundIndicator(this))
        }
        // Replays the stored scroll so the indicator uses tab positions from this layout pass.
        onPageChangeCallback.onPageScrolled(mTempPosition, mTempPositionOffset, mTempPositionOffsetPixels)
    }

    private fun setAnimatedIndicator(animatedIndicator: AnimatedIndicatorInterface) {
        this.animatedIndicator = animatedIndicator
        this.animatedIndicator!!.setSelectedTabIndicatorColor(mIndicatorColor)
        this.animatedIndicator!!.setSelectedTabIndicatorHeight(mIndicatorHeight)
        invalidate()
    }

    /**
     * The color is cached even without an indicator, so setAnimatedIndicator can apply it later.
     */
    override fun setSelectedTabIndicatorColor(color: Int) {
        mIndicatorColor = color
        if (animatedIndicator != null) {
            animatedIndicator!!.setSelectedTabIndicatorColor(color)
            invalidate()
        }
    }

    override fun setSelectedTabIndicatorHeight(height: Int) {
        mIndicatorHeight = height
        if (animatedIndicator != null) {
            animatedIndicator!!.setSelectedTabIndicatorHeight(height)
            invalidate()
        }
    }

    /**
     * requestLayout makes onLayout recompute the centering padding.
     */
    fun setCenterAlign(centerAlign: Boolean) {
        mCenterAlign = centerAlign
        requestLayout()
    }

    /**
     * Detaching the old mediator and removing tabs stops tabs from doubling on repeat calls.
     * titles must cover every page, or titles[position] throws.
     */
    fun setupWithViewPager(viewPager: ViewPager2, titles: Array<String>) {
        if (tabLayoutMediator != null) {
            tabLayoutMediator!!.detach()
        }
        removeAllTabs()
        tabLayoutMediator = TabLayoutMediator(
            this,
            viewPager
        ) { tab, position -> tab.text = titles[position] }
        tabLayoutMediator!!.attach()
        // Unregistering first keeps the callback from being registered twice.
        viewPager.unregisterOnPageChangeCallback(onPageChangeCallback)
        viewPager.registerOnPageChangeCallback(onPageChangeCallback)
    }

    fun setupWithViewPager(viewPager: ViewPager2, titles: List<String>) {
        if (tabLayoutMediator != null) {
            tabLayoutMediator!!.detach()
        }
        removeAllTabs()
        tabLayoutMediator = TabLayoutMediator(
            this,
            viewPager
        ) { tab, position ->
            if (position in 0 until titles.size) {
                tab.text = titles[position]
            }
        }
        tabLayoutMediator!!.attach()
        viewPager.unregisterOnPageChangeCallback(onPageChangeCallback)
        viewPager.registerOnPageChangeCallback(onPageChangeCallback)
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        if (animatedIndicator != null) {
            animatedIndicator!!.draw(canvas)
        }
    }

    /**
     * X is relative to the tab strip; a missing child gives 0.
     */
    fun getChildXLeft(position: Int): Float {
        var textX = 0f
        val child = mTabStrip.getChildAt(position)
        if (child != null) {
            textX = child.x
        }
        return textX
    }

    fun getChildXCenter(position: Int): Float {
        var textCenter = 0f
        val child = mTabStrip.getChildAt(position)
        if (child != null) {
            // Before layout the width is 0, so the measured width is used.
            val width = if (child.width == 0) child.measuredWidth else child.width
            // Example: x 100 and width 201 give 100 + 100 = 200.
            textCenter = child.x + (width shr 1)
        }
        return textCenter
    }

    fun getChildXRight(position: Int): Float {
        var textX = 0F
        val child = mTabStrip.getChildAt(position)
        if (child != null) {
            val width = if (child.width == 0) child.measuredWidth else child.width
            textX = child.x + width
        }
        return textX
    }

    private val onPageChangeCallback: ViewPager2.OnPageChangeCallback =
        object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                mTempPosition = position
                mTempPositionOffset = positionOffset
                mTempPositionOffsetPixels = positionOffsetPixels
                // ViewPager2 reports the page to the left of the offset. Any position other than
                // currentPosition or the one before it means a jump, so currentPosition is reset
                // to it.
                if (position > currentPosition || position + 1 < currentPosition) {
                    currentPosition = position
                }
                // Here position is currentPosition - 1, so the user is scrolling back.
                if (position != currentPosition) {
                    // Scrolling back: animate from the current tab towards the previous one
                    val left = getChildXLeft(currentPosition).toInt()
                    val center = getChildXCenter(currentPosition).toInt()
                    val right = getChildXRight(currentPosition).toInt()
                    val nextLeft = getChildXLeft(position).toInt()
                    val nextRight = getChildXRight(position).toInt()
                    val nextCenter = getChildXCenter(position).toInt()
                    animatedIndicator?.apply {
                        setIntValues(left, nextLeft, center, nextCenter, right, nextRight)
                        // The offset falls from 1 toward 0 going back. Example: offset 0.75 with
                        // duration 300 gives play time 75.
                        currentPlayTime = ((1 - positionOffset) * duration.toInt()).toLong()
                    }
                } else {
                    // Scrolling forward: animate from the current tab towards the next one, if any
                    val left = getChildXLeft(currentPosition).toInt()
                    val center = getChildXCenter(currentPosition).toInt()
                    val right = getChildXRight(currentPosition).toInt()
                    var nextRight: Int
                    var nextCenter: Int
                    var nextLeft: Int
                    // The last tab has no next tab, so the indicator animates to itself.
                    if (mTabStrip.getChildAt(position + 1) != null) {
                        nextLeft = getChildXLeft(position + 1).toInt()
                        nextCenter = getChildXCenter(position + 1).toInt()
                        nextRight = getChildXRight(position + 1).toInt()
                    } else {
                        nextLeft = getChildXLeft(position).toInt()
                        nextCenter = getChildXCenter(position).toInt()
                        nextRight = getChildXRight(position).toInt()
                    }
                    animatedIndicator?.apply {
                        setIntValues(left, nextLeft, center, nextCenter, right, nextRight)
                        // Example: offset 0.4 with duration 300 gives play time 120.
                        currentPlayTime = (duration.toInt() * positionOffset).toLong()
                    }
                }
                // An offset of 0 means the page has settled, so it becomes the new start tab.
                if (positionOffset == 0F) {
                    currentPosition = position
                }
            }
        }

    override fun doChangeSkin() {
        var resId = attrsBean.get(R.styleable.DachshundTabLayout2[R.styleable.DachshundTabLayout2_android_background])
        // A positive ID appears only when the attribute was set in XML.
        if (resId > 0) {
            if (SkinManager.getInstance().isDefaultSkin) {
                background = ContextCompat.getDrawable(context, resId)
            } else {
                val obj = SkinManager.getInstance().getBackgroundOrSrc(resId)
                // A non-default skin may give a color Int or a Drawable for the same resource.
                if (obj is Int) {
                    setBackgroundColor(obj)
                } else {
                    background = obj as Drawable
                }
            }
        }
        // The text color is handled like the background, using a ColorStateList from the active
        // skin.
        resId = attrsBean.get(R.styleable.DachshundTabLayout2[R.styleable.DachshundTabLayout2_tabTextColor])
        if (resId > 0) {
            if (SkinManager.getInstance().isDefaultSkin) {
                tabTextColors = ContextCompat.getColorStateList(context, resId)
            } else {
                tabTextColors = SkinManager.getInstance().getColorStateList(resId)
            }
        }
    }
}
