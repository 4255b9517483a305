/*
 * Dialog of three switches built in code. The first two read and write the shared ConfigHelper
 * audio and video config and forward each change to TRTCCloudManager. The third reflects and
 * drives TRTCRemoteUserManager's remote-video mute. Both managers must be set before onCreateView,
 * which reads the initial states only once.
 */
package com.quarolix.trtc.widget.feature

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Switch
import androidx.fragment.app.DialogFragment
import com.quarolix.trtc.adapter.ConfigHelper
import com.quarolix.trtc.adapter.TRTCCloudManager
import com.quarolix.trtc.adapter.remoteuser.TRTCRemoteUserManager

/** Call settings: ear monitoring, sending own video, showing the peer's video. */
class FeatureSettingFragmentDialog : DialogFragment() {
    private var mTRTCCloudManager: TRTCCloudManager? = null
    private var mRemoteUserManager: TRTCRemoteUserManager? = null

    fun setTRTCCloudManager(manager: TRTCCloudManager?, remoteUserManager: TRTCRemoteUserManager?) {
        mTRTCCloudManager = manager
        mRemoteUserManager = remoteUserManager
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(40, 40, 40, 40)
        }
        fun switch(title: String, checked: Boolean, set: (Boolean) -> Unit) {
            root.addView(Switch(requireContext()).apply {
                text = title
                isChecked = checked
                // The listener is attached after isChecked is set, so creating the switch does not
                // call set.
                setOnCheckedChangeListener { _, on -> set(on) }
            })
        }
        val config = ConfigHelper.getInstance()
        switch("耳返", config.audioConfig.isEnableEarMonitoring) {
            config.audioConfig.isEnableEarMonitoring = it
            mTRTCCloudManager?.enableEarMonitoring(it)
        }
        switch("发送我的视频", config.videoConfig.isEnableVideo) {
            config.videoConfig.isEnableVideo = it
            // Switching video on means unmuting, hence the negation; the peer-video switch negates
            // the same way.
            mTRTCCloudManager?.muteLocalVideo(!it)
        }
        // The switch starts on unless a manager is present and reports isRemoteVideoMuted as true.
        switch("显示对方视频", mRemoteUserManager?.isRemoteVideoMuted != true) { mRemoteUserManager?.muteRemoteVideo(!it) }
        return root
    }
}
