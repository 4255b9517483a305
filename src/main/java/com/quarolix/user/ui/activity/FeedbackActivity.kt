/*
 * Runs a feedback screen where the user types or dictates a message, attaches up to three pictures
 * and submits both to FeedbackViewModel. On submit, the text is checked, any pictures are uploaded
 * through a progress dialog, and the returned values are sent as a JSON array string with the
 * text. Voice input works by press and hold on a shared VoiceRecognizer, whose callbacks set
 * mRecoState (0 idle, 1 recording, 2 complete, 3 canceling) and redraw the button through
 * updateBtn. In state 2 a Timer feeds frame indices to mHandler to animate the button until state
 * 0 cancels it. Each onResume repeats the microphone permission request and reconfigures the
 * recognizer, and onDestroy tears it all down.
 */
package com.quarolix.user.ui.activity

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.JsonArray
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.qq.wx.voice.recognizer.VoiceRecognizer
import com.qq.wx.voice.recognizer.VoiceRecognizerListener
import com.qq.wx.voice.recognizer.VoiceRecognizerResult
import com.qq.wx.voice.recognizer.VoiceRecordState
import com.quarolix.base.mv.mvvm.MvvmActivity
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.ui.dialog.UploadProgressDialog
import com.quarolix.base.utils.DialogUtil
import com.quarolix.base.utils.PermissionHelper
import com.quarolix.base.utils.XUtils
import com.quarolix.base.utils.pictureselector.GlideCacheEngine
import com.quarolix.base.utils.pictureselector.GlideEngine
import com.quarolix.base.utils.pictureselector.loadCacheResourcesCallback
import com.quarolix.base.widget.ImageLayout.SelectedImageLayout
import com.quarolix.user.R
import com.quarolix.user.viewmodel.activity.FeedbackViewModel

import java.util.Timer
import java.util.TimerTask

class FeedbackActivity : MvvmActivity<FeedbackViewModel>() {


    /**
     * Maps recorder states to the codes read by updateBtn: Recording 1, Complete 2, Canceling 3,
     * Canceled 0.
     */
    private val mVoiceListener = object : VoiceRecognizerListener {
        override fun onGetVoiceRecordState(state: VoiceRecordState?) {
            // updateBtn has no branch for 1, so the button is left to onVolumeChanged while
            // recording.
            if (state == VoiceRecordState.Recording) {
                mRecoState = 1
                updateBtn(mRecoState)
            }
            if (state == VoiceRecordState.Complete) {
                mRecoState = 2
                updateBtn(mRecoState)
            }
            if (state == VoiceRecordState.Canceling) {
                mRecoState = 3
                updateBtn(mRecoState)
            }
            if (state == VoiceRecordState.Canceled) {
                mRecoState = 0
                updateBtn(mRecoState)
            }
        }

        override fun onGetVoicePackage(data: ByteArray?, name: String?) {

        }

        // Every error first returns to idle, which re-enables the button and cancels any frame
        // animation before the code-specific handling.
        override fun onGetError(errorCode: Int) {
            mRecoState = 0
            updateBtn(mRecoState)
            // Two codes get their own handling and return early; any other code is logged and
            // shown as a toast of the bare number.
            if (errorCode == -307) {
                ToastUtils.showShort("5秒没说话自动关闭")
                return
            }
            if (errorCode == -103) {
                // Hides the voice controls, the same as a failed init does.
                findViewById<Group>(R.id.voiceGroup).visibility = View.GONE
                return
            }
            LogUtils.eTag("VoiceRecognizer",errorCode)

            ToastUtils.showShort("$errorCode")
        }

        override fun onGetResult(result: VoiceRecognizerResult?) {
            // Each result replaces the whole text field rather than appending to it.
            findViewById<TextInputEditText>(R.id.textEdit).setText(result?.text.toString())
            // Only the final result returns the button to idle; partial results just update the
            // text.
            if (result != null && result.isEnd) {
                mRecoState = 0
                updateBtn(mRecoState)
            }
        }

        override fun onVolumeChanged(volume: Int) {
            val mRec = intArrayOf(
                R.drawable.recog001,
                R.drawable.recog002,
                R.drawable.recog003, R.drawable.recog004, R.drawable.recog005, R.drawable.recog006, R.drawable.recog007, R.drawable.recog008
            )

            // Clamps volume into 0..7 to index the eight frames, e.g. 12 shows recog008 and -3
            // shows recog001.
            var v = volume
            if (v < 0) {
                v = 0
            }
            if (v >= 8) {
                v = 7
            }

            // Volume frames are drawn only in state 1, so late callbacks cannot overwrite the wait
            // animation or idle image.
            if (findViewById<Button>(R.id.mCompleteBtn) != null && mRecoState == 1) {
                findViewById<Button>(R.id.mCompleteBtn).setBackgroundResource(mRec[v])
            }

        }
    }
    /**
     * Current picked images; replaced wholesale by the picker result, shrunk by removeImage,
     * passed to the picker as preselection and to the upload dialog.
     */
    var selectedPathIds: ArrayList<LocalMedia> = ArrayList()

    override fun getViewModelClass(): Class<FeedbackViewModel> {
        return FeedbackViewModel::class.java
    }

    override fun getLayout(): Int {
        return R.layout.user_activity_feedback
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, FeedbackActivity::class.java))
        }
    }

    /**
     * Recognition state shared by the touch listener, the recognizer callbacks and updateBtn.
     */
    private var mRecoState = 0

    override fun initEventAndData() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        // The watcher only shows the current length against 150; it does not itself limit input.
        findViewById<TextInputEditText>(R.id.textEdit).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(R.id.editNum).text =
                    "${s?.length ?: 0}/150"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


            }

        })
        // Caps the layout at three images and starts it empty, with listener handling both add and
        // delete clicks.
        findViewById<SelectedImageLayout>(R.id.imageLayout).setmMaxSize(3)
        findViewById<SelectedImageLayout>(R.id.imageLayout).setImageUrls(null, 1, listener)

        findViewById<TextView>(R.id.btnSubmit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Empty text stops first, then sensitive words; either returns before any upload
                // starts.
                if (findViewById<TextInputEditText>(R.id.textEdit).text?.length == 0) {
                    ToastUtils.showShort("请写下你的建议或遇到问题！")
                    return
                }
                if (XUtils.checkSensitiveWords(findViewById<TextInputEditText>(R.id.textEdit).text.toString())) {
                    ToastUtils.showShort("包含敏感词,请重新输入")
                    return
                }
                // With images, the dialog uploads them and hands back values read by index with
                // valueAt, e.g. two uploads become a two-element JSON array string passed as img.
                if (selectedPathIds.isNotEmpty()) {//上传文件
                    val dialog = UploadProgressDialog.newInstance()
                    dialog.uploadImg(selectedPathIds)
                    dialog.setOnCallbackListener {
                        val jsonArray = JsonArray()
                        for (i in 0 until it.size()) {
                            val s = it.valueAt(i)
                            jsonArray.add(s)
                        }
                        releaseFeedback(jsonArray.toString())
                    }
                    dialog.show(supportFragmentManager)
                } else {
                    // Without images img keeps its default empty string.
                    releaseFeedback()
                }
            }
        })
        // Press and hold: down starts recognition, up stops it.
        findViewById<Button>(R.id.mCompleteBtn).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {

                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Starts only from idle, so presses during the wait or cancel states are
                        // ignored.
                        if (mRecoState == 0) {

                            val ret = VoiceRecognizer.shareInstance().start()

                            // A negative start return leaves the state at 0 and shows a toast.
                            if (ret < 0) {
                                ToastUtils.showShort("启动语音识别失败")
                                return true
                            }

                            findViewById<TextInputEditText>(R.id.textEdit).hint = "请说出你的建议或遇到的问题"
                            // State is set here directly, before the Recording callback arrives.
                            mRecoState = 1
                        }
                    }
                    // Stops only while recording; the wait animation begins later, when the
                    // Complete callback calls updateBtn(2).
                    MotionEvent.ACTION_UP -> if (mRecoState == 1) {
                        VoiceRecognizer.shareInstance().stop()
                        mRecoState = 2
                    }
                }

                // Always consumes the event, so the button never receives a normal click.
                return true
            }
        })
    }

    /**
     * Sends the current text and img to the view model; only success is handled here, showing an
     * alert whose button closes the screen.
     */
    fun releaseFeedback(img: String = "") {
        mViewModel.release(findViewById<TextInputEditText>(R.id.textEdit).text.toString(),
            img,
            object : CallBack<Any>() {
                override fun onSuccess(data: Any) {
                    DialogUtil.showAlertDialog(this@FeedbackActivity, "提示", "反馈成功!", null, null, false, false, null, false, object : DialogInterface.OnClickListener {
                        override fun onClick(p0: DialogInterface?, p1: Int) {
                            finish()
                        }
                    }, null)
                }
            })
    }

    /**
     * On grant the button is enabled with the start image, on denial disabled and grayed; the
     * recognizer is then reconfigured on every resume.
     */
    override fun onResume() {
        super.onResume()
        PermissionHelper.requestMic({
            findViewById<Button>(R.id.mCompleteBtn).run {
                isEnabled = true

            }
            findViewById<Button>(R.id.mCompleteBtn).setBackgroundResource(R.drawable.recogstart)
        }, {
            findViewById<Button>(R.id.mCompleteBtn).run {
                isEnabled = false
            }
            findViewById<Button>(R.id.mCompleteBtn).setBackgroundResource(R.drawable.recoggray)
        })

        initRecognizer()
    }

    /**
     * Cancels the timer before dropping queued frame messages so no new frame is posted after
     * cleanup, then destroys the shared recognizer.
     */
    override fun onDestroy() {
        super.onDestroy()
        cancelTask()
        mHandler.removeCallbacksAndMessages(null)
        VoiceRecognizer.shareInstance().destroy()
    }

    /**
     * Removes by list index, then rebuilds the layout and the count label from the shortened list.
     */
    fun removeImage(position: Int) {
        selectedPathIds.removeAt(position)
        findViewById<SelectedImageLayout>(R.id.imageLayout).setImageUrls(selectedPathIds, 1, listener)
        findViewById<TextView>(R.id.imgNum).text = "(${selectedPathIds.size}/3)"
    }

    /**
     * A click on a delete button removes that image; any other click opens the gallery once camera
     * and storage permissions are granted.
     */
    private val listener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            if (v?.id == R.id.btnDelete) {
                // The delete button's tag carries the image's list index.
                val position = v.tag.toString().toInt()
                removeImage(position)
            } else {
                PermissionHelper.requestCameraAndStorage({
                    // Opens the picker for up to three images, preselecting the current list;
                    // request code 188 is matched in onActivityResult.
                    PictureSelector.create(this@FeedbackActivity)
                        .openGallery(PictureMimeType.ofImage())
                        .imageEngine(GlideEngine.createGlideEngine())
                        .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())
                        .maxSelectNum(3)
                        .isOriginalImageControl(true)
                        .selectionData(selectedPathIds)
                        .queryMaxFileSize(24f)
                        .isCompress(true)
                        .forResult(188)
                })
            }
        }
    }

    /**
     * Handles only RESULT_OK with code 188 and non-null data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                188 -> {
                    data?.let {
                        val selectList = PictureSelector.obtainMultipleResult(data)
                        // Replaces rather than merges, so images deselected in the picker are
                        // dropped.
                        selectedPathIds.clear()
                        selectedPathIds.addAll(selectList)
                        findViewById<TextView>(R.id.imgNum).text = "(${selectedPathIds.size}/3)"
                        findViewById<SelectedImageLayout>(R.id.imageLayout).setImageUrls(selectedPathIds, 1, listener)
                    }
                }

            }
        }
    }

    /**
     * Created in startTask and cancelled in cancelTask.
     */
    private var mFrameTimer: Timer? = null
    private var mFrameTask: TimerTask? = null

    /**
     * Bound for frame indices taken from messages in mHandler.
     */
    private val mRecNum = 8
    /**
     * Seven wait frames, then the start image at index 7.
     */
    private val mRec = intArrayOf(
        R.drawable.recowait001,
        R.drawable.recowait002,
        R.drawable.recowait003,
        R.drawable.recowait004,
        R.drawable.recowait005,
        R.drawable.recowait006,
        R.drawable.recowait007,
        R.drawable.recogstart
    )


    /**
     * Sets the button background from msg.what; any index outside 0..7 falls back to 7, the start
     * image.
     */
    private val mHandler = Handler(object : Handler.Callback {

        override fun handleMessage(msg: Message): Boolean {
            var index = msg.what
            if (index < 0 || index >= mRecNum) {
                index = 7
            }
            findViewById<Button>(R.id.mCompleteBtn).setBackgroundResource(mRec[index])
            return false
        }
    })


    /**
     * Must run before start, since it installs mVoiceListener and the recognizer settings.
     */
    private fun initRecognizer() {
        VoiceRecognizer.shareInstance().setListener(mVoiceListener)
        // Debug builds also turn on recognizer logging and saving of recorded audio.
        if (AppUtils.isAppDebug()) {
            VoiceRecognizer.shareInstance().setOpenLogCat(true)
            VoiceRecognizer.shareInstance().setSaveVoice(true)
            VoiceRecognizer.shareInstance().setSaveSilk(true)
        }
        VoiceRecognizer.shareInstance().setContRes(true)
        VoiceRecognizer.shareInstance().setContReco(false)
        VoiceRecognizer.shareInstance().setResultType(1)
        VoiceRecognizer.shareInstance().setTimeout(5000)
        LogUtils.eTag("VoiceRecognizer", VoiceRecognizer.shareInstance(),mVoiceListener )
        // voice input is hidden when the recognizer cannot be initialized
        val ret: Int = VoiceRecognizer.shareInstance().init(this, "YOUR_WX_APP_ID")
        if (ret < 0) {
            findViewById<Group>(R.id.voiceGroup).visibility = View.GONE
        } else {
            findViewById<Group>(R.id.voiceGroup).visibility = View.VISIBLE
        }
    }

    /**
     * 0 cancels the animation and restores the enabled start button; 2 disables it and starts the
     * wait animation; 3 disables it and grays it; 1 changes nothing.
     */
    private fun updateBtn(recoState: Int) {
        if (recoState == 0) { //初始化按钮
            cancelTask()
            findViewById<Button>(R.id.mCompleteBtn).run {
                isEnabled = true
            }
            findViewById<Button>(R.id.mCompleteBtn).setBackgroundResource(R.drawable.recogstart)
        }
        if (recoState == 2) { //完成按钮
            findViewById<Button>(R.id.mCompleteBtn).run {
                isEnabled = false
            }
            startTask()
        }
        if (recoState == 3) { //取消按钮
            findViewById<Button>(R.id.mCompleteBtn).run {
                isEnabled = false
            }
            findViewById<Button>(R.id.mCompleteBtn).setBackgroundResource(R.drawable.recoggray)
        }
    }

    /**
     * Ticks on a timer thread, first after 200 ms and then every 100 ms, so frames go through
     * mHandler; index cycles 0..7, e.g. the ninth tick has btnIndex 8 and shows frame 0.
     */
    private fun startTask() {
        mFrameTimer = Timer(false)
        mFrameTask = object : TimerTask() {
            private var btnIndex = 0
            override fun run() {
                val index = btnIndex % 8
                btnIndex++
                val m = Message()
                m.what = index
                mHandler.sendMessage(m)
            }
        }
        mFrameTimer!!.schedule(mFrameTask, 200, 100 /*ms*/)
    }

    /**
     * Either reference may be null before the first startTask; the null checks make that case do
     * nothing.
     */
    private fun cancelTask() {
        if (mFrameTask != null) {
            mFrameTask!!.cancel()
        }
        if (mFrameTimer != null) {
            mFrameTimer!!.cancel()
        }
    }
}
