/*
 * Records each volume it applies so that settings dialogs can read back the last value; both
 * volumes read 100 until a setter runs.
 */
package com.quarolix.trtc.adapter.bgm

import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef

/** Background music and voice volumes of the call, set from BgmSettingFragmentDialog. */
class TRTCBgmManager(private val mTRTCCloud: TRTCCloud, params: TRTCCloudDef.TRTCParams?) {
    var bgmVolume = 100
        private set
    var micVolume = 100
        private set

    fun setBgmVolume(volume: Int) {
        bgmVolume = volume
        mTRTCCloud.setBGMVolume(volume)
    }

    fun setMicVolume(volume: Int) {
        micVolume = volume
        mTRTCCloud.setMicVolumeOnMixing(volume)
    }

    /**
     * Only stops the music; the stored volumes keep their values.
     */
    fun destroy() {
        mTRTCCloud.stopBGM()
    }
}
