/*
 * Turns a TabLayout into a double-tap source. Selecting a tab swaps in a bold 21sp text view,
 * records its position and reports it to onClick, while reselecting that tab twice within 500 ms
 * calls doubleClick. The fields carry state between callbacks, so onTabSelected must run first to
 * set the page that later reselects are compared against.
 */
package com.quarolix.base.ui.listener

import android.text.TextPaint
import android.util.TypedValue
import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.google.android.material.tabs.TabLayout
import com.quarolix.base.R
import com.quarolix.base.skin.SkinManager

/**
 * desc   : Tab选中监听，实现双击监听功能
 */
class TabDoubleClickSelectedListener(
    private var onClick: ((position: Int) -> Unit)? = null,
    private val doubleClick: (position: Int) -> Unit
) : TabLayout.OnTabSelectedListener {

    /**
     * Time of the reselect that last armed a double tap.
     */
    private var mLastPressTime: Long = 0
    private var mSelectedPage = 0
    /**
     * When true, the next reselect within 500 ms counts as the second tap; onTabSelected and a
     * fired double tap both clear it, so a fresh pair of taps is needed each time.
     */
    private var isClickOnce = true

    override fun onTabReselected(tab: TabLayout.Tab?) {
        if (tab?.position != null && tab.position == mSelectedPage) {
            val currentTime = System.currentTimeMillis()
            // Trace: selecting at t=0 clears the flag; a reselect at 1000 takes the else branch
            // and arms it; a reselect at 1300 is 300 ms later, so doubleClick fires and the flag
            // drops; a reselect at 1400 only re-arms it.
            if (isClickOnce && currentTime - mLastPressTime <= 500) {
                // 500ms内点击2次就回调
                doubleClick(mSelectedPage)
                isClickOnce = false
            } else {
                isClickOnce = true
                mLastPressTime = currentTime
            }
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        // Drops the bold view so the tab falls back to its default look.
        tab?.customView = null
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        LogUtils.e(tab?.view)
        if (tab != null) {
            //选中了tab的逻辑
            val tvTab = TextView(tab.view?.context)
            tvTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21f)
            tvTab.setTextColor(
                SkinManager.getInstance().getColorStateList(R.color.base_tab_text_color)
            )

            tvTab.text = tab.text
            val tvPaint: TextPaint = tvTab.getPaint()
            tvPaint.isFakeBoldText = true
            tab.customView = tvTab
        }

        isClickOnce = false
        // A null tab is reported as page 0.
        mSelectedPage = tab?.position ?: 0
        onClick?.invoke(
            mSelectedPage
        )
    }
}
