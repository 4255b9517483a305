/*
 * A `JzvdStd` video view that shows the video URL itself as a Glide-loaded poster and plays
 * through `JZMediaExo`. It hides the fullscreen button, start button and time labels, and reports
 * natural playback completion through `completeListener`. When the mobile-network warning would
 * appear, it resumes or starts playback instead.
 */
package com.quarolix.home.ui.player

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd

import com.quarolix.base.glide.GlideApp
import com.quarolix.base.utils.player.JZMediaExo

class PhotoVideoJzvdStd : JzvdStd {

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    var completeListener: (()->Unit)? = null

    override fun setUp(url: String, title: String) {
        super.setUp(url, title, 0, JZMediaExo::class.java)
        posterImageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        // `dontTransform` stops Glide from cropping or scaling the bitmap, so the `CENTER_INSIDE`
        // scale type set just above decides how the poster fits.
        GlideApp.with(posterImageView).load(url).dontTransform().into(posterImageView)
    }

    override fun init(context: Context?) {
        super.init(context)
        posterImageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        fullscreenButton.visibility = View.GONE
        startButton.visibility = View.GONE
        currentTimeTextView.visibility = View.GONE
        totalTimeTextView.visibility = View.GONE
    }

    override fun onStateAutoComplete() {
        super.onStateAutoComplete()
        // The listener runs after the superclass has finished its own completion handling; it
        // stays null unless a caller assigns it.
        completeListener?.invoke()
    }

    override fun showWifiDialog() {
        // Setting this static flag marks the tip as shown for every Jzvd instance, and playback
        // then continues without a dialog.
        Jzvd.WIFI_TIP_DIALOG_SHOWED = true
        // 6: paused state
        if (state == 6) {
            startButton.performClick()
        } else {
            startVideo()
        }
    }
}
