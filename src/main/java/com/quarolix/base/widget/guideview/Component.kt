package com.quarolix.base.widget.guideview

import android.view.LayoutInflater
import android.view.View

/** A view shown beside the guide's target: getAnchor says which side, getFitPosition how it lines up. */
interface Component {
    fun getView(inflater: LayoutInflater?, guide: Guide): View?
    fun getAnchor(): Int
    fun getFitPosition(): Int
    /** Offsets in dp, away from the edge the view is lined up to. */
    fun getXOffset(): Int
    fun getYOffset(): Int

    companion object {
        const val ANCHOR_LEFT = 1
        const val ANCHOR_TOP = 2
        const val ANCHOR_RIGHT = 3
        const val ANCHOR_BOTTOM = 4
        const val ANCHOR_OVER = 5
        const val FIT_START = 16
        const val FIT_END = 32
        const val FIT_CENTER = 48
        /** Graph styles of the highlighted target. */
        const val ROUNDRECT = 0
        const val CIRCLE = 1
    }
}
