/*
 * Every parameter is non-null because TRTCCloudManager replaces SDK nulls with empty strings or an
 * empty Bundle, so implementers need no null checks.
 */
package com.quarolix.trtc.adapter

import android.os.Bundle
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCStatistics

/** Room events that TRTCCloudManager passes on from the SDK to the call screen. */
interface TRTCCloudManagerListener {
    /**
     * elapsed is the SDK's onEnterRoom result, passed on as it came.
     */
    fun onEnterRoom(elapsed: Long)
    fun onError(errCode: Int, errMsg: String, extraInfo: Bundle)
    fun onUserEnter(userId: String)
    fun onUserExit(userId: String, reason: Int)
    fun onUserVideoAvailable(userId: String, available: Boolean)
    fun onUserSubStreamAvailable(userId: String, available: Boolean)
    fun onUserAudioAvailable(userId: String, available: Boolean)
    fun onFirstVideoFrame(userId: String, streamType: Int, width: Int, height: Int)
    fun onUserVoiceVolume(userVolumes: ArrayList<TRTCCloudDef.TRTCVolumeInfo>, totalVolume: Int)
    fun onStatistics(statics: TRTCStatistics)
    /**
     * errMsg is an empty string when the SDK gave none; the same holds for onDisConnectOtherRoom.
     */
    fun onConnectOtherRoom(userID: String, err: Int, errMsg: String)
    fun onDisConnectOtherRoom(err: Int, errMsg: String)
    fun onNetworkQuality(localQuality: TRTCCloudDef.TRTCQuality, remoteQuality: ArrayList<TRTCCloudDef.TRTCQuality>)
    fun onAudioEffectFinished(effectId: Int, code: Int)
    fun onRecvCustomCmdMsg(userId: String, cmdID: Int, seq: Int, message: ByteArray)
    fun onRecvSEIMsg(userId: String, data: ByteArray)
}
