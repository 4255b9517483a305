/*
 * Vertical panel of two labelled SeekBars, added in declaration order by addSlider, whose user
 * changes go to TRTCCloudManager.onBeautyParamsChange. setTRTCCloudManager stores the manager and
 * seeds both bars from its current BeautyConfig. Those programmatic changes have fromUser false,
 * so they are not sent back to the manager.
 */
package com.quarolix.trtc.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.quarolix.trtc.adapter.TRTCCloudManager
import com.quarolix.trtc.adapter.beauty.BeautyConfig

/** Two sliders (0-9) for the local camera's smoothing and whitening. */
class TRTCBeautySettingPanel @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var mTRTCCloudManager: TRTCCloudManager? = null
    private val beautyBar = addSlider("美颜")
    private val whiteBar = addSlider("美白")

    init {
        orientation = VERTICAL
    }

    fun setTRTCCloudManager(manager: TRTCCloudManager?) {
        mTRTCCloudManager = manager
        manager?.getBeautyConfig()?.let {
            beautyBar.progress = it.mBeautyLevel
            whiteBar.progress = it.mWhiteLevel
        }
    }

    private fun addSlider(title: String): SeekBar {
        addView(TextView(context).apply {
            text = title
            setTextColor(Color.WHITE)
        })
        val bar = SeekBar(context).apply { max = 9 }
        bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (!fromUser) return
                // A fresh BeautyConfig carries only the level that changed; the other field keeps
                // BeautyConfig's default. The second argument is 1 for the smoothing bar and 2 for
                // the whitening bar.
                val config = BeautyConfig()
                // Identity comparison works because the listener only fires on drags, and by then
                // both bars have been assigned.
                if (seekBar === beautyBar) {
                    config.mBeautyLevel = progress
                    mTRTCCloudManager?.onBeautyParamsChange(config, 1)
                } else {
                    config.mWhiteLevel = progress
                    mTRTCCloudManager?.onBeautyParamsChange(config, 2)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        addView(bar)
        return bar
    }
}
