/*
 * Runs one camera at a time through Camera2, from a single shared instance that lasts until
 * recycle. setTextureView stores the view and the listeners, onResume stores the callback handler
 * and opens the camera if the texture is ready, and onOpened starts a preview session with the
 * JPEG reader as a second output. takePicture stops the repeating preview and captures one still
 * into the reader; unlockFocus restarts the preview from the stored builder. For video,
 * initMediaRecord prepares the recorder, startMediaRecord rebuilds the session around its surface,
 * and stopMediaRecord returns to the photo session. apply writes the flash and zoom into each
 * request.
 */
package com.quarolix.message.widget.jiguang.camera

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.ImageFormat
import android.graphics.Rect
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.params.MeteringRectangle
import android.media.ImageReader
import android.media.MediaRecorder
import android.os.Handler
import android.util.Log
import android.view.Surface
import android.view.TextureView
import java.io.File

/**
 * Camera2 for the camera screen: preview on a TextureView, JPEG photos to an ImageReader, video to
 * a MediaRecorder, flash (0 auto / 1 on / 2 off), zoom, tap to focus, front/back switch.
 */
class CameraHelper private constructor(activity: Activity) {
    companion object {
        private var instance: CameraHelper? = null

        /**
         * Later calls return the existing instance and ignore their activity; only recycle lets a
         * new one be made.
         */
        fun getInstance(activity: Activity): CameraHelper =
            instance ?: CameraHelper(activity).also { instance = it }

        fun recycle() {
            instance?.closeCamera()
            instance = null
        }
    }

    private val manager = activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    private var textureView: TextureView? = null
    private var imageListener: ImageReader.OnImageAvailableListener? = null
    private var device: CameraDevice? = null
    private var session: CameraCaptureSession? = null
    private var imageReader: ImageReader? = null
    private var recorder: MediaRecorder? = null
    private var handler: Handler? = null
    private var builder: CaptureRequest.Builder? = null
    private var openCallback: CameraDevice.StateCallback? = null
    private var videoPath: String? = null
    private var zoom = 1f
    var cameraFlash = 0
    var isCameraFrontFacing = false
    /**
     * Queried afresh on each read through the camera list.
     */
    val isSupportFrontCamera get() = cameraId(CameraCharacteristics.LENS_FACING_FRONT) != null
    val isSupportFlashCamera get() = characteristics()?.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true

    private fun cameraId(facing: Int) = try {
        manager.cameraIdList.firstOrNull { manager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) == facing }
    } catch (e: Exception) {
        null
    }

    private fun currentId() =
        cameraId(if (isCameraFrontFacing) CameraCharacteristics.LENS_FACING_FRONT else CameraCharacteristics.LENS_FACING_BACK)

    private fun characteristics() = currentId()?.let { manager.getCameraCharacteristics(it) }

    /**
     * 90 when the current camera's characteristics are not available.
     */
    private fun orientation() = characteristics()?.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 90

    fun setTextureView(view: TextureView, listener: TextureView.SurfaceTextureListener, imageListener: ImageReader.OnImageAvailableListener) {
        textureView = view
        view.surfaceTextureListener = listener
        this.imageListener = imageListener
    }

    fun onResume(handler: Handler?) {
        this.handler = handler
        // When the texture is not yet available, nothing is opened here.
        if (textureView?.isAvailable == true) openCamera()
    }

    fun onPause() = closeCamera()

    fun reopenCamera() {
        closeCamera()
        openCamera()
    }

    @SuppressLint("MissingPermission")
    private fun openCamera() {
        val id = currentId() ?: return
        // The largest JPEG size by pixel count wins: 4000x3000 (12,000,000) beats 4032x2268
        // (9,144,576). With no size the camera is not opened.
        val size = characteristics()?.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
            ?.getOutputSizes(ImageFormat.JPEG)?.maxByOrNull { it.width * it.height } ?: return
        imageReader = ImageReader.newInstance(size.width, size.height, ImageFormat.JPEG, 2).apply {
            setOnImageAvailableListener(imageListener, handler)
        }
        try {
            manager.openCamera(id, object : CameraDevice.StateCallback() {
                override fun onOpened(camera: CameraDevice) {
                    // closeCamera or a newer openCamera replaces openCallback, so a device that
                    // opens late is closed instead of replacing the current one.
                    if (openCallback !== this) {
                        camera.close()
                        return
                    }
                    device = camera
                    startSession(false)
                }

                override fun onDisconnected(camera: CameraDevice) {
                    camera.close()
                    device = null
                }

                // An error is handled like a disconnect: the device is closed and dropped.
                override fun onError(camera: CameraDevice, error: Int) = onDisconnected(camera)
            }.also { openCallback = it }, handler)
        } catch (e: Exception) {
            Log.e("CameraHelper", "Unable to open camera", e)
            // Clearing openCallback and the reader leaves the same state as before the call.
            openCallback = null
            imageReader?.close()
            imageReader = null
        }
    }

    /** Preview, plus the photo reader or (record) the recorder. */
    private fun startSession(record: Boolean) {
        val camera = device ?: return
        val view = textureView ?: return
        val texture = view.surfaceTexture ?: return
        try {
            texture.setDefaultBufferSize(view.width, view.height)
            val preview = Surface(texture)
            val b = camera.createCaptureRequest(if (record) CameraDevice.TEMPLATE_RECORD else CameraDevice.TEMPLATE_PREVIEW)
            b.addTarget(preview)
            val surfaces = mutableListOf(preview)
            // The recorder surface is a target of the repeating request, so it gets every frame.
            // The reader is only a session output, so it gets frames only from takePicture's
            // capture.
            if (record) recorder?.surface?.let { surfaces.add(it); b.addTarget(it) }
            else imageReader?.surface?.let { surfaces.add(it) }
            apply(b)
            builder = b
            // A device runs one session at a time, so the old one is closed before the new one is
            // made.
            session?.close()
            camera.createCaptureSession(surfaces, object : CameraCaptureSession.StateCallback() {
                override fun onConfigured(s: CameraCaptureSession) {
                    session = s
                    unlockFocus()
                    // The recorder starts only once the session exists, so its surface is already
                    // wired to frames.
                    if (record) recorder?.start()
                }

                override fun onConfigureFailed(s: CameraCaptureSession) {}
            }, handler)
        } catch (e: Exception) {
        }
    }

    private fun apply(b: CaptureRequest.Builder) {
        b.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
        b.set(CaptureRequest.CONTROL_AE_MODE, when (cameraFlash) {
            0 -> CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH
            1 -> CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH
            else -> CaptureRequest.CONTROL_AE_MODE_ON
        })
        val rect = characteristics()?.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE) ?: return
        // Half the crop size: zoom 2 on a 4000x3000 array gives w=1000 and h=750, so the crop is
        // (1000,750)-(3000,2250), the middle quarter.
        val w = (rect.width() / zoom / 2).toInt()
        val h = (rect.height() / zoom / 2).toInt()
        b.set(CaptureRequest.SCALER_CROP_REGION, Rect(rect.centerX() - w, rect.centerY() - h, rect.centerX() + w, rect.centerY() + h))
    }

    /** Resumes the preview (after a photo or a focus). */
    fun unlockFocus() {
        try {
            builder?.let { session?.setRepeatingRequest(it.build(), null, handler) }
        } catch (e: Exception) {
        }
    }

    /** Freezes the preview and captures one JPEG to the reader. */
    fun takePicture() {
        val camera = device ?: return
        val reader = imageReader ?: return
        try {
            val b = camera.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE)
            b.addTarget(reader.surface)
            apply(b)
            // The still is tagged with the sensor's orientation only; the device's rotation is not
            // added.
            b.set(CaptureRequest.JPEG_ORIENTATION, orientation())
            // The preview stays frozen until unlockFocus sets the repeating request again.
            session?.stopRepeating()
            session?.capture(b.build(), null, handler)
        } catch (e: Exception) {
        }
    }

    fun initMediaRecord(path: String?) {
        videoPath = path
        recorder = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setVideoSource(MediaRecorder.VideoSource.SURFACE)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setOutputFile(path)
            setVideoEncodingBitRate(2_000_000)
            setVideoFrameRate(30)
            setVideoSize(1280, 720)
            setVideoEncoder(MediaRecorder.VideoEncoder.H264)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setOrientationHint(orientation())
            try {
                prepare()
            } catch (e: Exception) {
                release()
                Log.e("CameraHelper", "Unable to prepare recorder", e)
                // This return leaves initMediaRecord before the assignment, so recorder is not set
                // to the released recorder.
                return
            }
        }
    }

    fun startMediaRecord() = startSession(true)

    fun stopMediaRecord() {
        try {
            recorder?.stop()
        } catch (e: Exception) {
            // MediaRecorder.stop throws when no valid data was recorded; the partial file is then
            // deleted.
            videoPath?.let { File(it).delete() }
        }
        recorder?.release()
        recorder = null
        // Rebuilds the preview session with the photo reader.
        startSession(false)
    }

    /** zoomIn: one step closer, else one step back (1x to 4x). */
    fun handleZoom(zoomIn: Boolean) {
        // Steps of 0.1 are clamped: 3.95 plus 0.1 gives 4.05, which becomes 4.
        zoom = (zoom + if (zoomIn) 0.1f else -0.1f).coerceIn(1f, 4f)
        builder?.let { apply(it); unlockFocus() }
    }

    /** Focuses on the point (x, y) of the preview. */
    fun focus(x: Float, y: Float) {
        val b = builder ?: return
        val view = textureView ?: return
        val rect = characteristics()?.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE) ?: return
        // View x and y map swapped onto the sensor array. A tap at (540,960) in a 1080x1920 view
        // on a 4000x3000 array gives cx=2000 and cy=1500, with r=200.
        val cx = (y / view.height * rect.width()).toInt()
        val cy = ((1 - x / view.width) * rect.height()).toInt()
        val r = rect.width() / 20
        // The metering box is clamped to the array, so a tap near an edge gets a smaller box.
        b.set(CaptureRequest.CONTROL_AF_REGIONS, arrayOf(MeteringRectangle(
            Rect((cx - r).coerceAtLeast(0), (cy - r).coerceAtLeast(0), (cx + r).coerceAtMost(rect.width()), (cy + r).coerceAtMost(rect.height())),
            MeteringRectangle.METERING_WEIGHT_MAX)))
        b.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO)
        b.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START)
        try {
            session?.capture(b.build(), null, handler)
        } catch (e: Exception) {
        }
        // Resetting the trigger stops the repeating request from restarting the focus on each
        // frame. AF mode stays AUTO until apply runs again on a zoom, a flash change or a new
        // session.
        b.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE)
        unlockFocus()
    }

    fun changeCameraFlash() {
        // Cycles auto (0), on (1), off (2), then back to auto.
        cameraFlash = (cameraFlash + 1) % 3
        builder?.let { apply(it); unlockFocus() }
    }

    fun changeCameraFacing() {
        isCameraFrontFacing = !isCameraFrontFacing
        reopenCamera()
    }

    fun closeCamera() {
        // Clearing openCallback first makes a pending onOpened close the device it receives.
        openCallback = null
        recorder?.release()
        recorder = null
        session?.close()
        session = null
        device?.close()
        device = null
        imageReader?.close()
        imageReader = null
    }
}
