/*
 * Glide target that puts a loaded image into the order TextView as its start compound drawable,
 * then clears the text and makes the view visible.
 */
package com.quarolix.home.ui.activity

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.quarolix.home.R

class DrawableOrderTarget(private val parent: UserDetailObserver) :
    CustomTarget<Drawable>() {
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        // The start side is left in left-to-right layouts and right in right-to-left ones, and
        // intrinsic bounds keep the drawable's own size.
        parent.activity.findViewById<TextView>(R.id.order)
            .setCompoundDrawablesRelativeWithIntrinsicBounds(
                resource,
                null,
                null,
                null
            )
        parent.activity.findViewById<TextView>(R.id.order).text = ""
        parent.activity.findViewById<TextView>(R.id.order).visibility = View.VISIBLE
    }

    /**
     * Nothing is undone when Glide clears the request, so the drawable stays on the TextView.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
    }
}
