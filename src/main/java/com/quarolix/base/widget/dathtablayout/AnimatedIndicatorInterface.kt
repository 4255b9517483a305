package com.quarolix.base.widget.dathtablayout

import android.graphics.Canvas

/** A tab indicator driven by the pager's scroll: values are set per scroll step, then played to a time. */
interface AnimatedIndicatorInterface {
    var currentPlayTime: Long
    val duration: Long

    fun setSelectedTabIndicatorColor(color: Int)
    fun setSelectedTabIndicatorHeight(height: Int)
    fun setIntValues(startXLeft: Int, endXLeft: Int, startXCenter: Int, endXCenter: Int, startXRight: Int, endXRight: Int)
    fun draw(canvas: Canvas)
}
