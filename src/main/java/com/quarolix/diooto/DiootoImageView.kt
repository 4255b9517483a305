/*
 * An image view that fits the picture inside its bounds, loads a url with Glide and hides the
 * progress view the previewer attached once the request ends, whether it succeeds or fails. The
 * previewer sets progressView when it creates the page and shows it again at each bind.
 */
package com.quarolix.diooto

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/** A previewer page's image; hides its progress view once the image has loaded or failed. */
class DiootoImageView(context: Context) : AppCompatImageView(context) {
    /**
     * A null value leaves the load with no visible indicator.
     */
    var progressView: View? = null

    init {
        scaleType = ScaleType.FIT_CENTER
    }

    fun displayImage(url: String) {
        Glide.with(this).load(url).listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                progressView?.visibility = GONE
                // Returning false lets Glide carry on with its normal handling of the target
                // instead of treating the event as consumed.
                return false
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                progressView?.visibility = GONE
                return false
            }
        }).into(this)
    }
}
