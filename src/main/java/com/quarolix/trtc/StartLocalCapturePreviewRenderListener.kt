package com.quarolix.trtc

import com.blankj.utilcode.util.LogUtils
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener

/**
 * Render listener for local capture. It only logs each frame's user id, stream type and frame
 * under the "onRenderVideoFrame" tag, and draws nothing.
 */
object StartLocalCapturePreviewRenderListener:TRTCCloudListener.TRTCVideoRenderListener  {
    override fun onRenderVideoFrame(userId: String?, streamType: Int, frame: TRTCCloudDef.TRTCVideoFrame?) {
        LogUtils.eTag("onRenderVideoFrame",userId,streamType,frame)
    }

}
