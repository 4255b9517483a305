/*
 * Shorthand visibility setters: hide frees the layout space, while invisible keeps it.
 */
package com.quarolix.trtc

import android.view.View

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}
