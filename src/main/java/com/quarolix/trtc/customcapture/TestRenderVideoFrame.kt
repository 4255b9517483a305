/*
 * Draws RGBA video frames from the TRTC SDK onto a TextureView. start() attaches the target view
 * and stop() detaches it. Each onRenderVideoFrame call copies the frame into a new bitmap and
 * draws it stretched over the whole canvas. Frames that arrive while no view is attached are
 * dropped.
 */
package com.quarolix.trtc.customcapture

import android.graphics.Bitmap
import android.graphics.Rect
import android.view.TextureView
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener
import java.nio.ByteBuffer

/** Draws the RGBA frames of one user's stream onto a TextureView. */
class TestRenderVideoFrame(private val userId: String?, private val streamType: Int) : TRTCCloudListener.TRTCVideoRenderListener {
    private var textureView: TextureView? = null

    fun start(view: TextureView) {
        textureView = view
    }

    fun stop() {
        textureView = null
    }

    override fun onRenderVideoFrame(userId: String?, streamType: Int, frame: TRTCCloudDef.TRTCVideoFrame?) {
        val view = textureView ?: return
        val data = frame?.data ?: return
        // Only RGBA frames with at least width × height × 4 bytes are drawn. For example, a
        // 640×480 frame needs 1,228,800 bytes, and a shorter array would make copyPixelsFromBuffer
        // throw.
        if (frame.pixelFormat != TRTCCloudDef.TRTC_VIDEO_PIXEL_FORMAT_RGBA || data.size < frame.width * frame.height * 4) return
        val bitmap = Bitmap.createBitmap(frame.width, frame.height, Bitmap.Config.ARGB_8888)
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(data))
        val canvas = view.lockCanvas() ?: return
        canvas.drawBitmap(bitmap, null, Rect(0, 0, canvas.width, canvas.height), null)
        view.unlockCanvasAndPost(canvas)
    }
}
