package com.quarolix.diooto.interfaces

import android.view.View
import android.widget.FrameLayout

/** Loading display of a previewer page: attach adds it to the page and returns it. */
interface IProgress {
    fun attach(page: FrameLayout): View
}
