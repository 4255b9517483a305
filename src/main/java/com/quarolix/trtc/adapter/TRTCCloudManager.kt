/*
 * Wraps one TRTCCloud instance supplied by the caller and keeps small local state that later SDK
 * calls read: the front-camera flag, the preview view and the merged beauty values.
 * initTRTCManager installs the internal forwarding listener, so it has to run before enterRoom for
 * room events to reach the TRTCCloudManagerListener. The IView and the listener are optional:
 * until they are set, mute notices and forwarded events go nowhere.
 */
package com.quarolix.trtc.adapter

import android.os.Bundle
import com.quarolix.trtc.adapter.beauty.BeautyConfig
import com.tencent.rtmp.ui.TXCloudVideoView
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener
import com.tencent.trtc.TRTCStatistics

/**
 * The call screen's access to the TRTC SDK: room, local camera and microphone, beauty and custom
 * messages. SDK events go to the TRTCCloudManagerListener; local mute changes to the IView.
 */
class TRTCCloudManager(private val mTRTCCloud: TRTCCloud, private val mTRTCParams: TRTCCloudDef.TRTCParams?, private val mAppScene: Int) {
    /**
     * Of these callbacks, this class itself calls only onMuteLocalVideo and onMuteLocalAudio.
     */
    interface IView {
        fun onAudioVolumeEvaluationChange(enable: Boolean)
        fun onStartLinkMic()
        fun onMuteLocalVideo(isMute: Boolean)
        fun onMuteLocalAudio(isMute: Boolean)
    }

    private var mIView: IView? = null
    private var mListener: TRTCCloudManagerListener? = null
    private var mLocalPreviewView: TXCloudVideoView? = null
    private val mBeautyConfig = BeautyConfig()
    /**
     * Starts true and flips on each switchCamera call; startLocalPreview passes it on, so the
     * preview opens on the last chosen side. It is toggled only here, so it stays in step only
     * while every camera switch goes through switchCamera.
     */
    var isFontCamera = true
        private set

    fun setViewListener(view: IView) {
        mIView = view
    }

    fun setTRTCListener(listener: TRTCCloudManagerListener) {
        mListener = listener
    }

    /**
     * setDefaultStreamRecvMode takes audio first, so the two booleans are passed in the reverse of
     * this method's parameter order. Volume evaluation every 300 ms feeds onUserVoiceVolume.
     */
    fun initTRTCManager(customCapture: Boolean, receivedVideo: Boolean, receivedAudio: Boolean) {
        mTRTCCloud.setListener(sdkListener)
        mTRTCCloud.enableCustomVideoCapture(customCapture)
        mTRTCCloud.setDefaultStreamRecvMode(receivedAudio, receivedVideo)
        mTRTCCloud.enableAudioVolumeEvaluation(300)
    }

    fun startLocalAudio() = mTRTCCloud.startLocalAudio()

    fun enableEarMonitoring(enable: Boolean) = mTRTCCloud.enableAudioEarMonitoring(enable)

    /**
     * Uses the params and scene fixed at construction, so entering with different params needs a
     * new manager.
     */
    fun enterRoom() = mTRTCCloud.enterRoom(mTRTCParams, mAppScene)

    fun exitRoom() = mTRTCCloud.exitRoom()

    /**
     * Only detaches the SDK listener and does not leave the room, which is exitRoom's job; after
     * this no events reach mListener.
     */
    fun destroy() = mTRTCCloud.setListener(null)

    fun switchCamera() {
        isFontCamera = !isFontCamera
        mTRTCCloud.switchCamera()
    }

    /**
     * Tells the SDK first and then the IView, so the screen's mute state follows every mute
     * request made through this class.
     */
    fun muteLocalAudio(mute: Boolean) {
        mTRTCCloud.muteLocalAudio(mute)
        mIView?.onMuteLocalAudio(mute)
    }

    fun muteLocalVideo(mute: Boolean) {
        mTRTCCloud.muteLocalVideo(mute)
        mIView?.onMuteLocalVideo(mute)
    }

    /** type 1 takes the style and smoothing level from config, type 2 the whitening level. */
    fun onBeautyParamsChange(config: BeautyConfig, type: Int) {
        // Merges into the stored config instead of taking config whole, so fields not named by the
        // type keep their earlier values. For example, type 1 with style 1 and level 6, followed
        // by type 2 with white 5, sends style 1, level 6, white 5. Any other type changes nothing
        // but still re-applies the stored values.
        when (type) {
            1 -> {
                mBeautyConfig.mBeautyStyle = config.mBeautyStyle
                mBeautyConfig.mBeautyLevel = config.mBeautyLevel
            }
            2 -> mBeautyConfig.mWhiteLevel = config.mWhiteLevel
        }
        // The fourth argument, the ruddiness level, is always 0.
        mTRTCCloud.setBeautyStyle(mBeautyConfig.mBeautyStyle, mBeautyConfig.mBeautyLevel, mBeautyConfig.mWhiteLevel, 0)
    }

    /**
     * Returns the stored object itself, not a copy, so a caller's edits change what the next
     * onBeautyParamsChange sends.
     */
    fun getBeautyConfig() = mBeautyConfig

    /**
     * Every message goes on command id 1 as UTF-8 bytes, with reliable and ordered delivery turned
     * on.
     */
    fun sendCustomMsg(msg: String) = mTRTCCloud.sendCustomCmdMsg(1, msg.toByteArray(Charsets.UTF_8), true, true)

    /**
     * Only stored here; it takes effect at the next startLocalPreview, so it has to be set before
     * that call.
     */
    fun setLocalPreviewView(view: TXCloudVideoView?) {
        mLocalPreviewView = view
    }

    fun startLocalPreview() = mTRTCCloud.startLocalPreview(isFontCamera, mLocalPreviewView)

    fun stopLocalPreview() = mTRTCCloud.stopLocalPreview()

    /**
     * Local frames are delivered as RGBA in byte arrays.
     */
    fun setLocalVideoRenderListener(listener: TRTCCloudListener.TRTCVideoRenderListener?) {
        mTRTCCloud.setLocalVideoRenderListener(TRTCCloudDef.TRTC_VIDEO_PIXEL_FORMAT_RGBA, TRTCCloudDef.TRTC_VIDEO_BUFFER_TYPE_BYTE_ARRAY, listener)
    }

    /**
     * Forwards each SDK event unchanged, except that null strings become empty and a null extras
     * Bundle becomes a new empty one, which matches the non-null listener interface.
     */
    private val sdkListener = object : TRTCCloudListener() {
        override fun onEnterRoom(result: Long) {
            mListener?.onEnterRoom(result)
        }

        override fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) {
            mListener?.onError(errCode, errMsg ?: "", extraInfo ?: Bundle())
        }

        override fun onRemoteUserEnterRoom(userId: String) {
            mListener?.onUserEnter(userId)
        }

        override fun onRemoteUserLeaveRoom(userId: String, reason: Int) {
            mListener?.onUserExit(userId, reason)
        }

        override fun onUserVideoAvailable(userId: String, available: Boolean) {
            mListener?.onUserVideoAvailable(userId, available)
        }

        override fun onUserSubStreamAvailable(userId: String, available: Boolean) {
            mListener?.onUserSubStreamAvailable(userId, available)
        }

        override fun onUserAudioAvailable(userId: String, available: Boolean) {
            mListener?.onUserAudioAvailable(userId, available)
        }

        override fun onFirstVideoFrame(userId: String, streamType: Int, width: Int, height: Int) {
            mListener?.onFirstVideoFrame(userId, streamType, width, height)
        }

        override fun onUserVoiceVolume(userVolumes: ArrayList<TRTCCloudDef.TRTCVolumeInfo>, totalVolume: Int) {
            mListener?.onUserVoiceVolume(userVolumes, totalVolume)
        }

        override fun onStatistics(statistics: TRTCStatistics) {
            mListener?.onStatistics(statistics)
        }

        override fun onConnectOtherRoom(userId: String, errCode: Int, errMsg: String?) {
            mListener?.onConnectOtherRoom(userId, errCode, errMsg ?: "")
        }

        override fun onDisConnectOtherRoom(errCode: Int, errMsg: String?) {
            mListener?.onDisConnectOtherRoom(errCode, errMsg ?: "")
        }

        override fun onNetworkQuality(localQuality: TRTCCloudDef.TRTCQuality, remoteQuality: ArrayList<TRTCCloudDef.TRTCQuality>) {
            mListener?.onNetworkQuality(localQuality, remoteQuality)
        }

        override fun onAudioEffectFinished(effectId: Int, code: Int) {
            mListener?.onAudioEffectFinished(effectId, code)
        }

        override fun onRecvCustomCmdMsg(userId: String, cmdID: Int, seq: Int, message: ByteArray) {
            mListener?.onRecvCustomCmdMsg(userId, cmdID, seq, message)
        }

        override fun onRecvSEIMsg(userId: String, data: ByteArray) {
            mListener?.onRecvSEIMsg(userId, data)
        }
    }
}
