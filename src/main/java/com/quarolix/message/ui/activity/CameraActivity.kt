/*
 * Runs one screen that takes a photo or records a short video through CameraHelper, shows the
 * result, and returns the file path to the caller. A tap on the progress bar calls takePicture,
 * and the image comes back through the ImageReader listener and is saved on a background
 * HandlerThread. A long press starts recording plus a CountDownTimer that fills the bar until
 * release or timeout calls stopRecorder. recorderPath, photo and isPhotoTakingState decide whether
 * resume, the surface callback and the close button replay a clip, reopen the camera or finish.
 */
package com.quarolix.message.ui.activity

import android.content.Intent
import android.graphics.PointF
import android.graphics.SurfaceTexture
import android.media.ImageReader
import android.os.CountDownTimer
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface
import android.view.TextureView
import android.view.View

import androidx.core.view.isVisible

import com.blankj.utilcode.util.LogUtils
import com.quarolix.base.mv.base.BaseActivity
import com.quarolix.message.R
import com.quarolix.message.utils.FileUtils
import com.quarolix.message.widget.jiguang.camera.CameraHelper
import com.quarolix.message.widget.jiguang.camera.CameraProgressBar
import com.quarolix.message.widget.jiguang.camera.CameraView
import com.quarolix.message.widget.jiguang.camera.MediaPlayerManager

import kotlinx.android.synthetic.main.message_activity_camera.*

import java.io.File

/**
 * 拍照和录制视频
 */
class CameraActivity : BaseActivity(), View.OnClickListener {

    /**
     * Holds the recorded length in milliseconds, not seconds. stopRecorder sets it to progress
     * times 100, and it is reset to 0 when a clip is discarded.
     */
    private var recordSecond: Int = 0
    private var cameraHelper: CameraHelper? = null
    /**
     * When non-null, a finished video file exists. onResume, the surface callback and onClick use
     * this to choose playback over opening the camera.
     */
    private var recorderPath: String? = null //视频地址
    private var photo: String? = null //拍照
    private var isSupportRecord: Boolean = false//是否支持录取
    private var isRecording: Boolean = false //是否正在录制
    /**
     * Set on the background thread from savePhoto's result and read on the UI thread and in
     * onClick to tell whether a saved photo is being previewed.
     */
    private var isPhotoTakingState: Boolean = false //是否已成功保存照片
    private var progressTimer: CountDownTimer? = null //录制进度计时
    private var playerManager: MediaPlayerManager? = null //视频播放

    override fun getLayout(): Int {
        return R.layout.message_activity_camera
    }

    override fun initEventAndData() {
        initView()
        initData()
    }

    private fun initView() {
        iv_close.setOnClickListener(this)
        iv_choice.setOnClickListener(this)
        iv_facing.setOnClickListener(this)
        tv_flash.setOnClickListener(this)
    }

    private fun initData() {
        cameraHelper = CameraHelper.getInstance(this)
        cameraHelper?.setTextureView(mTextureView, listener, mOnImageAvailableListener)
        playerManager = MediaPlayerManager.getInstance(application)
        tv_flash.isVisible = true
        setCameraFlashState()
        iv_facing.isVisible = true
        rl_camera.isVisible = true
        // One step per 100 ms tick up to 100 steps gives about 10 seconds, matching
        // MAX_RECORD_TIME.
        mProgressbar.setMaxProgress(100) //最高10秒
        mProgressbar.setOnProgressTouchListener(object :
                CameraProgressBar.OnProgressTouchListener {
            /**
             * 点击拍照
             * @param progressBar ProgressBar
             */
            override fun onClick(progressBar: CameraProgressBar) {
                tv_tack.isVisible = false //隐藏长按录制的提示
                cameraHelper?.takePicture()
            }

            /**
             * 长按开始录制
             * @param progressBar
             */
            override fun onLongClick(progressBar: CameraProgressBar) {
                tv_tack.isVisible = false
                isSupportRecord = true
                rl_camera.isVisible = false //显示隐藏camera
                recorderPath = FileUtils.getUploadVideoFile(this@CameraActivity)
                cameraHelper?.initMediaRecord(recorderPath)
                cameraHelper?.startMediaRecord()//启动录制
                isRecording = true
                // Ticks every 100 ms for 10000 ms. For example, releasing after about 2.5 s leaves
                // progress near 25. If the user keeps holding, onFinish stops recording and starts
                // playback.
                progressTimer =
                        object : CountDownTimer(CameraActivity.MAX_RECORD_TIME.toLong(), 100) {
                            override fun onTick(millisUntilFinished: Long) {
                                mProgressbar.progress = mProgressbar.progress + 1 //每100毫秒加1，10次为1秒
                            }

                            override fun onFinish() {
                                stopRecorder(true)
                            }
                        }
                progressTimer?.start()
            }

            /**
             * 缩放
             * @param zoom
             */
            override fun onZoom(zoom: Boolean) {
                cameraHelper?.handleZoom(zoom)
            }

            /**
             * 停止录制
             * @param progressBar
             */
            override fun onLongClickUp(progressBar: CameraProgressBar) {
                // Stops only if still recording, because the timer's onFinish may already have
                // stopped it. Cancelling the timer afterwards keeps onFinish from calling
                // stopRecorder a second time.
                isSupportRecord = false
                if (isRecording) {
                    stopRecorder(true)
                }
                if (progressTimer != null) {
                    progressTimer?.cancel()
                }
            }

            /**
             * 对焦
             * @param rawX
             * @param rawY
             */
            override fun onPointerDown(rawX: Float, rawY: Float) {
                if (mTextureView != null) {
                    mCameraView.setFoucsPoint(PointF(rawX, rawY))
                }
            }
        })

        mCameraView.setOnViewTouchListener(object : CameraView.OnViewTouchListener {
            override fun handleFocus(x: Float, y: Float) {
                cameraHelper?.focus(x, y)
            }

            override fun handleZoom(zoom: Boolean) {
                cameraHelper?.handleZoom(zoom)
            }
        })

    }

    /**
     * 设置闪光灯的状态
     */
    private fun setCameraFlashState() {
        // Maps the helper's flash codes to the button label and selection. A null helper or any
        // other value leaves the button unchanged.
        when (cameraHelper?.cameraFlash) {
            0 -> {
                tv_flash.isSelected = true
                tv_flash.text = "自动"
            }
            1 -> {
                tv_flash.isSelected = true
                tv_flash.text = "开启"
            }
            2 -> {
                tv_flash.isSelected = false
                tv_flash.text = "关闭"
            }
        }
    }

    /**
     * 是否显示拍摄按钮
     * @param isShow Boolean
     */
    fun setTakeButtonShow(isShow: Boolean) {
        if (isShow) {
            mProgressbar.isVisible = true
            // The camera control row appears only if the helper reports flash or front-camera
            // support. A null helper counts as no support.
            rl_camera.isVisible =
                    cameraHelper?.isSupportFlashCamera ?: false || cameraHelper?.isSupportFrontCamera ?: false
        } else {
            mProgressbar.isVisible = false
            rl_camera.isVisible = false
        }
    }

    /**
     * 停止记录
     * @param play Boolean
     */
    fun stopRecorder(play: Boolean) {
        isRecording = false
        cameraHelper?.stopMediaRecord() //停止记录
        // Progress must be read before reset() below. For example, progress 7 gives 700 ms, which
        // is under MIN_RECORD_TIME (1000), so the file is deleted and the shutter is shown again.
        recordSecond =
                mProgressbar.progress * 100 //每100毫秒 progress + 1，换算成录制的毫秒数
        mProgressbar.reset() //停止录制后，camera progress复位
        if (recordSecond < MIN_RECORD_TIME) { //如果录制时长小于 1 秒
            if (recorderPath != null) {
                FileUtils.delteFiles(File(recorderPath!!))
                recorderPath = null
                recordSecond = 0
            }
            setTakeButtonShow(true)
        } else {
            // When play is false (from onPause), the file and recorderPath are kept but playback
            // is skipped. onResume then finds recorderPath and plays the clip.
            if (play && mTextureView != null && mTextureView.isAvailable()) {
                setTakeButtonShow(false)
                mProgressbar?.isVisible = false
                iv_choice.isVisible = true
                // The camera is closed before the same TextureView surface is handed to the media
                // player.
                cameraHelper?.closeCamera()  //停止录制的时候把camera关闭一下
                playerManager?.playMedia(Surface(mTextureView.surfaceTexture), recorderPath)
            }
        }
    }

    private var mBackgroundThread: HandlerThread? = null //拍照后台线程
    private var mBackgroundHandler: Handler? = null

    /**
     * The background thread is started first so the handler passed to cameraHelper.onResume is
     * non-null. If the texture is not ready yet, the surface listener makes the choice later.
     */
    override fun onResume() {
        super.onResume()
        startBackgroundThread()
        if (mTextureView.isAvailable) {
            if (recorderPath != null) {
                iv_choice.isVisible = true
                setTakeButtonShow(false)
                playerManager?.playMedia(Surface(mTextureView.surfaceTexture), recorderPath)
                // Reinstalls the listener so a later surface recreation again goes through its
                // replay-or-reopen logic.
                mTextureView.setSurfaceTextureListener(listener)
            } else {
                iv_choice.isVisible = false
                setTakeButtonShow(true)
                cameraHelper?.onResume(mBackgroundHandler) //打开拍摄
            }
        } else {
            cameraHelper?.onResume(mBackgroundHandler)
        }
    }

    /**
     * The timer is cancelled first so onFinish cannot fire after pause. Recording is stopped
     * without playback, and the background thread is joined before the camera and player are
     * paused.
     */
    override fun onPause() {

        if (progressTimer != null) { //取消 progress 计时
            progressTimer?.cancel()
        }

        if (isRecording) { //如果此时正在录制就 stop
            stopRecorder(false)
        }

        stopBackgroundThread()
        cameraHelper?.onPause()
        playerManager?.stopMedia()
        super.onPause()
    }

    override fun onDestroy() {
        mCameraView.removeOnZoomListener()
        // Releases the shared CameraHelper instance obtained with getInstance in initData.
        CameraHelper.recycle()
        super.onDestroy()
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Close has three outcomes: discard a recorded clip and reopen the camera, discard a
            // photo preview and unlock focus, or leave the screen when there is nothing to
            // discard.
            R.id.iv_close -> {
                // The long-press hint shows again whichever branch runs.
                tv_tack.isVisible = true
                if (recorderPath != null) {
                    recorderPath?.let {
                        FileUtils.delteFiles(File(it))
                        recorderPath = null
                        recordSecond = 0
                        playerManager?.stopMedia()
                        setTakeButtonShow(true)
                        iv_choice.isVisible = false
                        cameraHelper?.reopenCamera()
                    }
                } else if (isPhotoTakingState) {
                    isPhotoTakingState = false
                    photo = null
                    iv_choice.isVisible = false
                    setTakeButtonShow(true)
                    cameraHelper?.unlockFocus()
                } else {
                    finish()
                }
            }
            // Video is returned with code 89 under "video" and a photo with code 88 under
            // "take_photo". If neither exists, finish runs with no result set here.
            R.id.iv_choice -> { //确认提交照片或视频
                if (recorderPath != null) {
                    val intent = Intent()
                    intent.putExtra("video", recorderPath)
                    setResult(89, intent)
                }
                if (photo != null) {
                    backPicture()
                }
                finish() //回到页面回调onActivityResult方法
            }
            R.id.tv_flash -> {
                cameraHelper?.changeCameraFlash()
                setCameraFlashState()
            }
            R.id.iv_facing -> {
                cameraHelper?.changeCameraFacing()
            }
        }

    }

    /**
     * 回传照片
     */
    private fun backPicture() {
        // photo holds the saved file path set by the image listener.
        val intent = Intent()
        intent.putExtra("take_photo", photo)
        setResult(88, intent)

    }

    /**
     * A new thread is created on every resume, and the handler is bound to its looper.
     */
    private fun startBackgroundThread() {
        mBackgroundThread = HandlerThread("CameraBackground")
        mBackgroundThread?.start()
        mBackgroundHandler = mBackgroundThread?.looper?.let {
            Handler(
                    it
            )
        }
    }

    private fun stopBackgroundThread() {
        // quitSafely lets already queued posts, such as a pending photo save, run before join
        // returns. If join is interrupted, both fields stay set.
        mBackgroundThread?.quitSafely()
        try {
            mBackgroundThread?.join()
            mBackgroundThread = null
            mBackgroundHandler = null
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    //surfaceTexture可用的相应回调函数，在相关函数写打开相机的逻辑
    private val listener = object : TextureView.SurfaceTextureListener {
        // Runs when the surface is (re)created. It replays a recorded clip onto the new surface,
        // or shows the shutter and reopens the camera.
        override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
            if (recorderPath != null) {
                iv_choice.isVisible = true
                setTakeButtonShow(false)
                playerManager?.playMedia(Surface(texture), recorderPath)
            } else {
                setTakeButtonShow(true)
                iv_choice.isVisible = false
                cameraHelper?.reopenCamera()
            }
        }

        override fun onSurfaceTextureSizeChanged(
                texture: SurfaceTexture,
                width: Int,
                height: Int
        ) {
        }

        // Returning true lets the TextureView release the SurfaceTexture itself.
        override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
            return true
        }

        override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {
        }
    }

    private val mOnImageAvailableListener = object : ImageReader.OnImageAvailableListener {
        override fun onImageAvailable(reader: ImageReader) {
            LogUtils.eTag("test", reader,mBackgroundHandler)
            // Reading the image and writing the file run on the background handler. UI changes are
            // then posted back with runOnUiThread.
            this@CameraActivity.mBackgroundHandler?.post(object : Runnable {
                override fun run() {
                    val image = reader.acquireNextImage()
                    val buffer = image.planes[0].buffer
                    val data = ByteArray(buffer.remaining())
                    val file = FileUtils.getUploadPhotoFile(this@CameraActivity)
                    isPhotoTakingState =
                            FileUtils.savePhoto(file, image, cameraHelper?.isCameraFrontFacing ?:false)
                    // photo is set only when the save reports success, so the confirm button never
                    // returns a failed file.
                    if (isPhotoTakingState) photo = file
                    runOnUiThread(object : java.lang.Runnable {
                        override fun run() {
                            // On success the confirm button shows and the shutter hides. On
                            // failure the shutter is restored so the user can retry.
                            if (isPhotoTakingState) {
                                iv_choice.isVisible = true
                                setTakeButtonShow(false)
                            } else {
                                setTakeButtonShow(true)
                            }
                        }
                    })
                }
            })
        }
    }

    companion object {
        /**
         * Recording limits are in milliseconds. MAX_RECORD_TIME is the timer length, and
         * MIN_RECORD_TIME is compared against recordSecond in stopRecorder.
         */
        private const val MAX_RECORD_TIME = 10 * 1000
        private const val MIN_RECORD_TIME = 1 * 1000
        private const val PLUSH_PROGRESS = 100
    }
}
