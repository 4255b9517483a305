/*
 * Wraps the JzvdStd player so a video is set up with JZMediaExo as its media engine, loads a
 * poster from the same URL through Glide, and resizes the view to that poster's aspect ratio.
 * setUp leads to setRatio once the bitmap arrives. setRatio either sets heightRatio for wide
 * frames, or shrinks this view and its parent to half the app screen width for narrow or square
 * ones. While showBackButton is true, the back button is shown in normal screen and its click
 * leaves fullscreen through Jzvd.backPress or else finishes the hosting Activity. showWifiDialog
 * shows no prompt: it marks the tip as shown and starts playback.
 */
package com.quarolix.base.widget.player

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd

import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.quarolix.base.R
import com.quarolix.base.glide.GlideApp
import com.quarolix.base.utils.player.JZMediaExo

class MyJzvdStd : JzvdStd {
    /**
     * showBackButton controls both whether setScreenNormal shows the back button and whether
     * clicking it does anything; both constructors start it false.
     */
    var showBackButton: Boolean

    constructor(context: Context?) : super(context) {
        showBackButton = false

    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        showBackButton = false
    }

    /**
     * The title is not passed to super, which gets an empty string; it is only checked as a marker
     * in the Glide callback.
     */
    override fun setUp(url: String, /*视频链接*/
                       title: String /*视频标题，这里可以当作判断标识*/) {
        super.setUp(url, "", 0, JZMediaExo::class.java)
        //获取封面宽高来
        posterImageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        // The poster bitmap is loaded from the video URL itself, with dontTransform so the bitmap
        // keeps its own size, which is what setRatio measures.
        GlideApp.with(posterImageView)
            .asBitmap()
            .load(url)
            .dontTransform()
            .into(object : BitmapImageViewTarget(posterImageView) {
                override fun setResource(resource: Bitmap?) {
                    super.setResource(resource)
                    if ("1" == title) {
                        //群消息传来的，不设置高宽。不然显示太短了。界面样式不好看
                        return
                    }
                    // A null bitmap leaves the ratio untouched; for example, a 1920x1080 bitmap
                    // gives a ratio of about 1.78.
                    resource?.run {
                        setRatio(width / (height * 1.0f))
                    }
                }
            })
    }

    /**
     * 设置播放视频的宽高比例
     */
    fun setRatio(ratio: Float? = 1.0F) {
        // widthRatio works as a once-only guard: the first accepted ratio sets it to 1000, and
        // every later call then does nothing; a null, zero or negative ratio also does nothing.
        if ((ratio ?: 0.0F) > 0f && widthRatio != 1000) {
            widthRatio = 1000
            if ((ratio ?: 1.0F) > 1) {
                currentTimeTextView.visibility = View.VISIBLE
                totalTimeTextView.visibility = View.VISIBLE
                // For example, ratio 1.78 gives heightRatio = (1000 / 1.78).toInt() = 561.
                heightRatio = (widthRatio / (ratio ?: 1.0f)).toInt()
            } else {
                currentTimeTextView.visibility = View.GONE
                totalTimeTextView.visibility = View.GONE
                //视频较窄时，重置视频的宽高
                val w = ScreenUtils.getAppScreenWidth() / 2
                val para = layoutParams
                para.width = w
                para.height = (para.width / (if (null == ratio || ratio == 0.0f) 1.0f else ratio)).toInt()
                layoutParams = para
                (parent as View).apply {
                    val videoPara = layoutParams
                    videoPara.width = w
                    videoPara.height = (videoPara.width / (if (null == ratio || ratio == 0.0f) 1.0f else ratio)).toInt()
                    layoutParams = videoPara
                }
            }
        }
    }

    override fun init(context: Context?) {
        super.init(context)
        posterImageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        backButton.setImageResource(R.drawable.base_bg_back)
        // If backPress returns false, the context is cast to Activity and finished, so this view
        // must be inflated with an Activity context.
        backButton.setOnClickListener { //处理全屏状态下，点击返回按钮的问题
            if (showBackButton) {
                if (!Jzvd.backPress()) {
                    (context as Activity).finish()
                }
            }
        }
    }

    override fun setScreenNormal() {
        super.setScreenNormal()
        if (showBackButton) {
            backButton.visibility = View.VISIBLE
        }
    }

    override fun showWifiDialog() {
        Jzvd.WIFI_TIP_DIALOG_SHOWED = true
        // When state equals 6, the start button's own click handler is reused; otherwise
        // startVideo is called directly.
        if (state == 6) {
            startButton.performClick()
        } else {
            startVideo()
        }
    }
}
