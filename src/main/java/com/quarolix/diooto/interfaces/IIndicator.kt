package com.quarolix.diooto.interfaces

import android.widget.FrameLayout

/** Page index display of the previewer. */
interface IIndicator {
    fun attach(parent: FrameLayout)
    fun onShow(count: Int, position: Int)
}
