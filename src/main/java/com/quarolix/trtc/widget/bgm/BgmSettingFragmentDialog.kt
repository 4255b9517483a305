/*
 * Dialog built in code with two SeekBars for TRTCBgmManager's music and microphone volumes.
 * setTRTCBgmManager must be called before the view is created, because onCreateView reads the
 * starting values from the manager only once. Without a manager both bars start at 100 and moving
 * them changes nothing.
 */
package com.quarolix.trtc.widget.bgm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.quarolix.trtc.adapter.bgm.TRTCBgmManager

/** Music and voice volume sliders (0-100) of the call. */
class BgmSettingFragmentDialog : DialogFragment() {
    private var mBgmManager: TRTCBgmManager? = null

    fun setTRTCBgmManager(manager: TRTCBgmManager?) {
        mBgmManager = manager
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(40, 40, 40, 40)
        }
        // Adds a title and a 0..100 SeekBar to root. The initial progress is set before the
        // listener is attached, and set runs only for user drags, so building the bar does not
        // write back to the manager.
        fun slider(title: String, value: Int, set: (Int) -> Unit) {
            root.addView(TextView(requireContext()).apply { text = title })
            root.addView(SeekBar(requireContext()).apply {
                max = 100
                progress = value
                setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                        if (fromUser) set(progress)
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {}

                    override fun onStopTrackingTouch(seekBar: SeekBar) {}
                })
            })
        }
        slider("音乐音量", mBgmManager?.bgmVolume ?: 100) { mBgmManager?.setBgmVolume(it) }
        slider("人声音量", mBgmManager?.micVolume ?: 100) { mBgmManager?.setMicVolume(it) }
        return root
    }
}
