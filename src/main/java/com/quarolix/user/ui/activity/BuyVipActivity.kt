/*
 * Shows a membership purchase screen whose background image is loaded over the network from the
 * base URL with Glide, with a loading indicator shown until the image arrives. When the drawable
 * is ready, it is scaled to the full screen width, keeping its aspect ratio. A guideline is placed
 * at a quarter of the screen height. The buy button opens HtmlActivity.
 */
package com.quarolix.user.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Guideline
import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.button.MaterialButton
import com.quarolix.base.glide.GlideApp
import com.quarolix.base.immersion.ImmersionUtil
import com.quarolix.base.mv.base.BaseActivity
import com.quarolix.base.ui.activity.HtmlActivity
import com.quarolix.base.utils.XUtils
import com.quarolix.user.R

class BuyVipActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Immersion is applied before super.onCreate runs, so it is in place before the base class
        // sets the activity up.
        ImmersionUtil.setImmersion(this)
        super.onCreate(savedInstanceState)
    }

    override fun initEventAndData() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setToolBar(toolbar)
        // The loading indicator stays up until Glide delivers the drawable, because hideLoading is
        // only called from onResourceReady.
        showLoading()
        GlideApp.with(this)
            .asDrawable()
            .load(XUtils.getBaseUrl() + "/attachment/x8.png")
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(object : DrawableImageViewTarget(findViewById(R.id.vipBg)) {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    hideLoading()

                    val screenWidth = ScreenUtils.getScreenWidth()
                    // Height keeps the aspect ratio with integer division. For example, a 750x1334
                    // image on a 1080-wide screen gets 1334*1080/750 = 1920 (1920.96 truncated).
                    resource.setBounds(
                        0,
                        0,
                        screenWidth,
                        resource.intrinsicHeight * screenWidth / resource.intrinsicWidth
                    )
                    // The guideline sits 25% down the screen. For example, on a 2400 px tall
                    // screen that is 600 px from the top.
                    findViewById<Guideline>(R.id.guideline)
                        .setGuidelineBegin(ScreenUtils.getScreenHeight() * 25 / 100)
                    findViewById<ImageView>(R.id.vipBg).setImageDrawable(resource)

                }
            })
        findViewById<MaterialButton>(R.id.buyVip).setOnClickListener {
            HtmlActivity.start(it.context, true)
        }
    }

    override fun getLayout(): Int {
        return R.layout.user_activity_buy_vip
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, BuyVipActivity::class.java)
            context.startActivity(intent)
        }
    }
}
