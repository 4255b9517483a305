/*
 * Tracks remote users in two places: the process-wide RemoteUserConfigHelper set, and this
 * manager's own set of users whose big stream is available. It starts and stops their SDK views
 * from those sets. muteRemoteVideo replays views from them, and updateCloudMixtureParams lays out
 * the mix from the shared set. Because that set is a singleton, its entries outlive this manager
 * unless removeRemoteUser or destroy takes them out.
 */
package com.quarolix.trtc.adapter.remoteuser

import com.tencent.rtmp.ui.TXCloudVideoView
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef

/** Shows and hides the remote users' video, and keeps the cloud mix layout in step. */
class TRTCRemoteUserManager(private val mTRTCCloud: TRTCCloud, private val mIView: IView, private val mIsCustomCaptureAndRender: Boolean) {
    interface IView {
        fun getRemoteUserViewById(userId: String, steamType: Int): TXCloudVideoView
        fun onRemoteViewStatusUpdate(userId: String, enableVideo: Boolean)
    }

    /**
     * Null turns mixing off in updateCloudMixtureParams.
     */
    private var mMixUserId: String? = null
    /**
     * Only these users are restarted when remote video is unmuted.
     */
    private val mBigStreamUsers = mutableSetOf<String>()
    var isRemoteVideoMuted = false
        private set

    fun setMixUserId(userId: String?) {
        mMixUserId = userId
    }

    /**
     * Every stream type adds the user to the shared set, but only the big stream joins
     * mBigStreamUsers. While muted, the big view is recorded but not started, so a later unmute
     * starts it.
     */
    fun remoteUserVideoAvailable(userId: String, streamType: Int, view: TXCloudVideoView) {
        RemoteUserConfigHelper.getInstance().add(userId)
        if (streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB) {
            mTRTCCloud.startRemoteSubStreamView(userId, view)
        } else {
            mBigStreamUsers.add(userId)
            if (!isRemoteVideoMuted) {
                mTRTCCloud.startRemoteView(userId, view)
            }
        }
    }

    /**
     * Unlike removeRemoteUser, this leaves the user in the shared set, so they still get a mix
     * window.
     */
    fun remoteUserVideoUnavailable(userId: String, streamType: Int) {
        if (streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB) {
            mTRTCCloud.stopRemoteSubStreamView(userId)
        } else {
            mBigStreamUsers.remove(userId)
            mTRTCCloud.stopRemoteView(userId)
        }
    }

    /** Stops (or restarts) showing every remote user's camera video. */
    fun muteRemoteVideo(mute: Boolean) {
        isRemoteVideoMuted = mute
        for (userId in RemoteUserConfigHelper.getInstance().getUsers()) {
            // When unmuting, users with no big stream are skipped; when muting, every listed user
            // is stopped and reported, including those without one.
            if (!mute && userId !in mBigStreamUsers) continue
            if (mute) {
                mTRTCCloud.stopRemoteView(userId)
            } else {
                mTRTCCloud.startRemoteView(userId, mIView.getRemoteUserViewById(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG))
            }
            mIView.onRemoteViewStatusUpdate(userId, !mute)
        }
    }

    /** Mixes this user full-frame with each remote user in a small window, or turns mixing off when alone. */
    fun updateCloudMixtureParams() {
        val users = RemoteUserConfigHelper.getInstance().getUsers()
        // With no mix user or no remote users, the SDK receives null and no mix layout is set.
        if (mMixUserId == null || users.isEmpty()) {
            mTRTCCloud.setMixTranscodingConfig(null)
            return
        }
        val config = TRTCCloudDef.TRTCTranscodingConfig()
        // This user fills the whole canvas at zOrder 0, and remote windows stack above it with
        // zOrder 1, 2 and so on. For example, on a 360x640 canvas remote user 0 gets x 240, y 0,
        // size 120x160, and user 1 gets y 160.
        config.mixUsers.add(mixUser(mMixUserId!!, 0, 0, config.videoWidth, config.videoHeight, 0))
        users.forEachIndexed { i, userId ->
            mixUser(userId, config.videoWidth * 2 / 3, i * config.videoHeight / 4, config.videoWidth / 3, config.videoHeight / 4, i + 1)
                    .let { config.mixUsers.add(it) }
        }
        mTRTCCloud.setMixTranscodingConfig(config)
    }

    private fun mixUser(userId: String, x: Int, y: Int, width: Int, height: Int, zOrder: Int) = TRTCCloudDef.TRTCMixUser().apply {
        this.userId = userId
        this.x = x
        this.y = y
        this.width = width
        this.height = height
        this.zOrder = zOrder
    }

    /**
     * Stops both stream types and drops the user from both sets, so the user no longer appears in
     * mixing or in unmuting.
     */
    fun removeRemoteUser(userId: String) {
        mTRTCCloud.stopRemoteView(userId)
        mTRTCCloud.stopRemoteSubStreamView(userId)
        mBigStreamUsers.remove(userId)
        RemoteUserConfigHelper.getInstance().remove(userId)
    }

    /**
     * getUsers returns a copy, so removing users during the loop is allowed; this empties the
     * shared set for the whole process.
     */
    fun destroy() {
        for (userId in RemoteUserConfigHelper.getInstance().getUsers()) {
            removeRemoteUser(userId)
        }
    }
}
