package com.quarolix.diooto.interfaces

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar

/** A spinning circle in the middle of the page while its image loads. */
class DefaultCircleProgress : IProgress {
    override fun attach(page: FrameLayout): View = ProgressBar(page.context).also {
        page.addView(it, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }
}
