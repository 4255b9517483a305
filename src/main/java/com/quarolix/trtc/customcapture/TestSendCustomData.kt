/*
 * Plays a local video file into TRTCCloud as custom video. A background thread pulls one frame
 * about every 66 ms and pushes it through send(). start() launches the thread only when no thread
 * is running and a path is set. stop() clears the volatile running flag, which the loop checks
 * before each frame. The finally block clears the flag as well, so start() can be called again
 * after the file ends or fails.
 */
package com.quarolix.trtc.customcapture

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.util.Log
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import java.nio.ByteBuffer

/** Sends the frames of a local video file as this user's camera video, about 15 a second. */
class TestSendCustomData(private val context: Context, private val filePath: String?, private val loop: Boolean) {
    @Volatile
    private var running = false

    fun start() {
        if (running || filePath == null) return
        running = true
        Thread {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(filePath)
                // A missing or zero duration skips the loop entirely, so nothing is sent.
                val durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0L
                var timeMs = 0L
                while (running && durationMs > 0) {
                    // getFrameAtTime takes microseconds, hence the × 1000. The frame is copied to
                    // ARGB_8888, whose in-memory byte order is the RGBA layout that send()
                    // declares.
                    retriever.getFrameAtTime(timeMs * 1000)?.let { send(it.copy(Bitmap.Config.ARGB_8888, false), timeMs) }
                    timeMs += 66
                    // At the end the position wraps to 0 when looping; otherwise the thread stops.
                    // For example, a 1000 ms file sends 16 frames at 0, 66, … 990 ms.
                    if (timeMs >= durationMs) {
                        if (!loop) break
                        timeMs = 0
                    }
                    Thread.sleep(66)
                }
            } catch (e: Exception) {
                Log.e("TestSendCustomData", "Cannot read or send video file $filePath", e)
            } finally {
                retriever.release()
                running = false
            }
        }.start()
    }

    private fun send(bitmap: Bitmap, timeMs: Long) {
        // For ARGB_8888, byteCount is width × height × 4, so buffer.array() holds exactly the
        // frame's pixel bytes.
        val buffer = ByteBuffer.allocate(bitmap.byteCount)
        bitmap.copyPixelsToBuffer(buffer)
        TRTCCloud.sharedInstance(context).sendCustomVideoData(TRTCCloudDef.TRTCVideoFrame().apply {
            pixelFormat = TRTCCloudDef.TRTC_VIDEO_PIXEL_FORMAT_RGBA
            bufferType = TRTCCloudDef.TRTC_VIDEO_BUFFER_TYPE_BYTE_ARRAY
            data = buffer.array()
            width = bitmap.width
            height = bitmap.height
            timestamp = timeMs
        })
    }

    fun stop() {
        running = false
    }
}
