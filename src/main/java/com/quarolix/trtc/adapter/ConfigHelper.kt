package com.quarolix.trtc.adapter

import com.quarolix.trtc.adapter.feature.PkConfig

/** Call settings shared by the call screen and its setting dialogs (one per process). */
class ConfigHelper private constructor() {
    class VideoConfig {
        var isEnableVideo = true
    }

    class AudioConfig {
        var isEnableAudio = true
        var isEnableEarMonitoring = false
    }

    val videoConfig = VideoConfig()
    val audioConfig = AudioConfig()
    val pkConfig = PkConfig()

    companion object {
        private val instance = ConfigHelper()

        @JvmStatic
        fun getInstance() = instance
    }
}
