/*
 * Runs one two-party video call screen on top of the TRTC SDK. onCreate turns the intent's room id
 * and UserSig into TRTC enter parameters, and initEventAndData builds the TRTCCloud wrappers
 * before it wires views, server lookups, bus observers and an IM listener. Answering goes through
 * startLocalPreview and enterRoom. SDK callbacks then drive the UI: onUserEnter switches to the
 * connected state and restarts the Chronometer, whose base every call-length calculation reads.
 * onNetworkQuality doubles as a recurring tick for billing reports, gift countdowns and timed
 * hints. Hangup, remote exit and forced hangup each report the call end to the view model, then
 * show the end dialog or finish; onDestroy tears the SDK down.
 */
package com.quarolix.trtc

import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.media.SoundPool
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.view.TextureView
import android.view.View
import android.view.WindowManager
import android.widget.Chronometer
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NotificationUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.SnackbarUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMCustomElem
import com.tencent.imsdk.TIMMessage
import com.tencent.qcloud.tim.uikit.TUIKit
import com.tencent.qcloud.tim.uikit.base.IMEventListener
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil
import com.tencent.rtmp.ITXLivePlayListener
import com.tencent.rtmp.ui.TXCloudVideoView
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCStatistics
import com.quarolix.base.BaseApplication
import com.quarolix.base.aop.hook.HookViewClickUtil
import com.quarolix.base.bean.message.ChatHintBean
import com.quarolix.base.bean.message.TimApplyMessage
import com.quarolix.base.bean.message.TimBaseMessage
import com.quarolix.base.bean.message.WeChatQQ
import com.quarolix.base.bean.order.CallEnd
import com.quarolix.base.bean.order.OrderInfo
import com.quarolix.base.bean.trtc.AnswerMoney
import com.quarolix.base.bean.trtc.UserSig
import com.quarolix.base.bean.user.HeaderVersion
import com.quarolix.base.bean.user.UserDetail
import com.quarolix.base.bus.LiveDataBus
import com.quarolix.base.glide.loadHead
import com.quarolix.base.mv.base.BaseDialog
import com.quarolix.base.mv.mvvm.MvvmActivity
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.roomdata.XDatabase
import com.quarolix.base.skin.SkinManager
import com.quarolix.base.ui.dialog.GiftDialog
import com.quarolix.base.utils.showAlertDialog
import com.quarolix.base.utils.PermissionHelper
import com.quarolix.base.utils.TimeUtil
import com.quarolix.base.utils.UserUtil
import com.quarolix.base.utils.md5.MD5
import com.quarolix.trtc.adapter.ConfigHelper
import com.quarolix.trtc.adapter.TRTCCloudManager
import com.quarolix.trtc.adapter.TRTCCloudManagerListener
import com.quarolix.trtc.adapter.beauty.BeautyConfig
import com.quarolix.trtc.adapter.bgm.TRTCBgmManager
import com.quarolix.trtc.adapter.feature.PkConfig
import com.quarolix.trtc.adapter.remoteuser.RemoteUserConfigHelper
import com.quarolix.trtc.adapter.remoteuser.TRTCRemoteUserManager
import com.quarolix.trtc.customcapture.TestRenderVideoFrame
import com.quarolix.trtc.customcapture.TestSendCustomData
import com.quarolix.trtc.floatview.FloatingService
import com.quarolix.trtc.gif.GifBean
import com.quarolix.trtc.gif.GifRecyclerAdapter
import com.quarolix.trtc.widget.TRTCBeautySettingPanel
import com.quarolix.trtc.widget.bgm.BgmSettingFragmentDialog
import com.quarolix.trtc.widget.feature.FeatureSettingFragmentDialog
import com.quarolix.trtc.widget.videolayout.TRTCVideoLayoutManager

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

import kotlin.text.Charsets

import kotlin.jvm.JvmStatic

import org.json.JSONObject

/**
 * Implements the SDK, manager, remote-user and player listener interfaces, so the wrappers built
 * in initTRTCSDK all call back into this one activity.
 */
class TRTCVideoRoomActivity : MvvmActivity<TRTCViewModel>(), View.OnClickListener, TRTCCloudManagerListener, TRTCCloudManager.IView, TRTCRemoteUserManager.IView, ITXLivePlayListener {
    /**
     * Assigned only in onCreate, when the intent carries a UserSig; almost every later path reads
     * obj_uid, orderid or user_type from it.
     */
    lateinit var userSig: UserSig
    /**
     * True on the side that placed the call. It is read from IS_CALL in initEventAndData and
     * decides the hint text, whether the answer button is shown, and the hangup action code.
     */
    var isCall = false
    /**
     * Set to true by the first onUserEnter and never reset here. It gates billing reports, the
     * hangup branches and hiding the controls.
     */
    var isCalling = false
    /**
     * Code passed to CallManager.hangup when leaving without a connection. btnHangup sets it to 1
     * or 2 unless it already holds 3.
     */
    var action = 0
    private lateinit var mTRTCCloud: TRTCCloud
    /**
     * Passed unchanged to the TRTCCloudManager constructor.
     */
    private var mAppScene = 0
    /**
     * Built in onCreate with the anchor role, so the anchor branches in enterRoom and initViews
     * are the ones taken.
     */
    private var mTRTCParams: TRTCCloudDef.TRTCParams? = null
    private var mCustomCapture: TestSendCustomData? = null
    private var mCustomRender: TestRenderVideoFrame? = null
    private var mVideoFilePath: String? = null
    /**
     * Forced to false in onCreate. While false, initCustomCapture is skipped and the SDK camera
     * preview path is used.
     */
    private var mIsCustomCaptureAndRender = false
    private var mReceivedVideo = true
    private var mReceivedAudio = true
    var mTRTCCloudManager: TRTCCloudManager? = null
    private var mTRTCRemoteUserManager: TRTCRemoteUserManager? = null
    private var mFeatureSettingFragmentDialog: FeatureSettingFragmentDialog? = null
    private var mBgmSettingFragmentDialog: BgmSettingFragmentDialog? = null
    private var mBgmManager: TRTCBgmManager? = null
    override fun getViewModelClass(): Class<TRTCViewModel> {
        return TRTCViewModel::class.java
    }

    override fun getLayout(): Int {
        return R.layout.trtc_activity_video_room
    }

    /**
     * Cancels all notifications first. All further setup, including the window flags and
     * super.onCreate, runs only when the intent carries a UserSig. It records the partner uid in
     * BaseApplication.inTheCall, which exitRoom clears. It builds the enter parameters from the
     * signature, room id and private map key. The flags keep the screen on and show the call over
     * the lock screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        NotificationUtils.cancelAll()
        // Defaults to 0 when the extra is absent.
        val roomId = intent.getIntExtra(KEY_ROOM_ID, 0)
        val uid = UserUtil.getUid()
        val extraUserSig = intent.getParcelableExtra<UserSig>(KEY_USER_SIG)
        if (extraUserSig != null) {
            userSig = extraUserSig
            BaseApplication.inTheCall = userSig.obj_uid
            mIsCustomCaptureAndRender = false
            mReceivedVideo = true
            mReceivedAudio = true
            val sig = userSig.sig
            mTRTCParams = TRTCCloudDef.TRTCParams(SDK_APP_ID, uid, sig, roomId, userSig.private_map_key, "")
            // The anchor role makes enterRoom start local audio and makes initViews apply the
            // beauty defaults and hide the audience group.
            mTRTCParams!!.role = TRTCCloudDef.TRTCRoleAnchor
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
            super.onCreate(savedInstanceState)
        }
    }

    /**
     * Passes chatUserDetail, which is still null if the lookup in initEventAndData has not
     * returned yet.
     */
    fun trtcuserInstance(selfSex: Int) {
        val fragment = TRTCUserFragment.newInstance(selfSex, chatUserDetail).setOnClickListener(UserClickCallback(this))
        fragment.show(supportFragmentManager)
    }

    override fun initEventAndData() {
        isCall = intent.getBooleanExtra(IS_CALL, isCall)
        // initTRTCSDK must run before initViews. initViews hands mTRTCCloudManager,
        // mTRTCRemoteUserManager and mBgmManager to the beauty panel and the dialogs, which would
        // otherwise receive null.
        initTRTCSDK()
        initViews()
        if (mIsCustomCaptureAndRender) {
            initCustomCapture()
        }
        findViewById<ImageView>(R.id.video_head).setOnClickListener(VideoHeadClickListener(this))
        // Fetches the partner only when no detail is set yet. The callback fills the incoming-call
        // card: avatar, id, age, and badges chosen by sex.
        if (chatUserDetail == null) {
            mViewModel.getUserDetail(userSig.obj_uid, CallBack.Builder<UserDetail>({
                chatUserDetail = it
                findViewById<ImageView>(R.id.x8_head).loadHead(userSig.obj_uid, isSquare = true)
                // Sets the placeholder only when the nickname is still empty, because
                // getHeadVersionAsync may already have filled it.
                if (findViewById<TextView>(R.id.x8_nickname).text.isNullOrEmpty())
                    findViewById<TextView>(R.id.x8_nickname).text = "请稍候"
                findViewById<TextView>(R.id.x8_hint).text = if (isCall) "正在呼叫中......" else "邀请你视频通话"
                findViewById<TextView>(R.id.x8_idnum).text = "${userSig.obj_uid}  "
                if (findViewById<View>(R.id.x8_age) is TextView)
                    (findViewById<View>(R.id.x8_age) as TextView).text = it.age
                // For sex 2 the goddess badge takes precedence and the real badge is shown only
                // without it; the vip icon is hidden. Otherwise both badges are hidden, and only
                // the tip background may change.
                if (it.sex == 2) {
                    findViewById<View>(R.id.x8_age).isSelected = true
                    findViewById<ImageView>(R.id.x8_vip).visibility = View.INVISIBLE
                    findViewById<View>(R.id.x8_real).visibility = View.INVISIBLE
                    findViewById<View>(R.id.x8_goddess).visibility = View.INVISIBLE
                    if (it.goddess_real == 1) {
                        findViewById<View>(R.id.x8_goddess).visibility = View.VISIBLE
                        findViewById<View>(R.id.x8_goddess).isSelected = true
                    } else {
                        if (it.is_real() == 1) {
                            findViewById<View>(R.id.x8_real).visibility = View.VISIBLE
                            findViewById<View>(R.id.x8_real).isSelected = true
                        }
                    }
                    if (it.is_charming() && findViewById<View>(R.id.x8_tip) is ImageView) {
                        (findViewById<View>(R.id.x8_tip) as ImageView).setBackgroundResource(R.drawable.message_video_goddess)
                    }
                } else {
                    findViewById<View>(R.id.x8_goddess).visibility = View.INVISIBLE
                    findViewById<View>(R.id.x8_real).visibility = View.INVISIBLE
                    if (it.is_rich() && findViewById<View>(R.id.x8_tip) is ImageView) {
                        (findViewById<View>(R.id.x8_tip) as ImageView).setBackgroundResource(R.drawable.message_video_regal)
                    }
                }
            }))
        }
        // Appends the server hints to the two lists that getTextStringByIndexAndSex consumes
        // during the call.
        mViewModel.getVideoHintAsync(CallBack.Builder<ChatHintBean>({
            for (bean: ChatHintBean.ChatBean in it.male) {
                manHintBeans.add(bean)
            }
            for (bean: ChatHintBean.ChatBean in it.female) {
                womanHintBeans.add(bean)
            }
        }))
        mViewModel.getHeadVersionAsync(userSig.obj_uid, CallBack.Builder<HeaderVersion>({
            // A null nickname or header version becomes an empty string before use.
            findViewById<TextView>(R.id.x8_nickname).text = if (it.nickname == null) "" else it.nickname
            findViewById<ImageView>(R.id.x8_head).loadHead(userSig.obj_uid, if (it.headerVersion == null) "" else it.headerVersion, isSquare = true)
            findViewById<ImageView>(R.id.video_head).loadHead(userSig.obj_uid, if (it.headerVersion == null) "" else it.headerVersion, isSquare = true)
        }))
        PermissionHelper.requestCameraAndMic(CameraMicPermissionCallback(this))
        findViewById<ImageView>(R.id.giftCloseBtn).setOnClickListener {
            findViewById<SVGAImageView>(R.id.giftShowView).stopAnimation()
        }
        // Finishes only when the payload equals the partner uid, so hangup events for other users
        // are ignored.
        LiveDataBus.get("VideoHangup", String::class.java).observe(this, Observer {
            if (it == userSig.obj_uid)
                finish()
        })
        // Finishes on any busy event, whatever its payload.
        LiveDataBus.get("VideoBusy").observe(this, Observer {
            ToastUtils.showShort("对方忙线中请稍后再拨!")
            finish()
        })
        // Deferred with post, so it runs after this method and initViews have already set the
        // click listeners on these views.
        window.decorView.post {
            HookViewClickUtil.hookView(
                    findViewById<View>(R.id.btnGift),
                    findViewById<View>(R.id.btnHangup),
                    findViewById<View>(R.id.btnSmall),
                    findViewById<View>(R.id.trtc_iv_mode),
                    findViewById<View>(R.id.trtc_iv_beauty),
                    findViewById<View>(R.id.mIvSwitchCamera),
                    findViewById<View>(R.id.btnCamera),
                    findViewById<View>(R.id.btnCamera2),
                    findViewById<View>(R.id.btnVideo),
                    findViewById<View>(R.id.btnMute),
                    findViewById<View>(R.id.btnMeet),
                    findViewById<View>(R.id.mIvEnableAudio),
                    findViewById<View>(R.id.trtc_iv_setting),
                    findViewById<View>(R.id.trtc_iv_music),
                    findViewById<View>(R.id.btnAnswer),
                    findViewById<View>(R.id.btnGirlGift)
            )
        }
        // Watches incoming C2C messages for custom messages (msgType 128) whose converted bean has
        // msgType 4. The element's raw bytes are parsed as JSON, and a code of 406 or 402 is
        // treated as the partner leaving, through onUserExit with reason 1. Any exception in this
        // chain, such as a missing code field, is swallowed, so a malformed message is ignored.
        imEventListener = object : IMEventListener() {
            override fun onNewMessages(msgs: MutableList<TIMMessage>?) {
                if (msgs == null || msgs.isEmpty()) {
                    return
                }
                try {
                    for (message in msgs) {
                        val type = message.conversation!!.type
                        if (type == TIMConversationType.C2C) {
                            val messageInfos = MessageInfoUtil.TIMMessage2MessageInfo(message, false)
                            if (messageInfos != null) {
                                for (info: MessageInfo? in messageInfos) {
                                    if (info!!.msgType == 128) {
                                        val elem = info.element
                                        val imBean = TimBaseMessage.convert2CustomMessage(elem)
                                        if (imBean != null) {
                                            if (imBean.msgType == 4 && elem is TIMCustomElem) {
                                                val string = String(elem.data, Charsets.UTF_8)
                                                val jsonObject = JSONObject(string)
                                                LogUtils.e(jsonObject)
                                                val code = jsonObject.getInt("code")
                                                if (code == 406 || code == 402) {
                                                    onUserExit(userSig.obj_uid, 1)
                                                }
                                            }

                                        }
                                    }
                                }

                            }
                        }
                    }
                } catch (e: Exception) {

                }

            }

        }
        // onDestroy removes the listener through the same field reference.
        TUIKit.addIMEventListener(imEventListener)
        // The adapter must be attached before the sendGif observer below can add entries to
        // gifArray.
        initGifRecyClear()
        LiveDataBus.get("sendGif", Int::class.java).observe(this, Observer {
            openGifLayoutAndSend(it)
        })
    }

    private var imEventListener: IMEventListener? = null

    /**
     * Routes to the order-theme dialog with noVideo set and the partner detail as the target user.
     * The navigation result is cast to BaseDialog, so the route has to resolve to one.
     */
    fun showCreateOrderDialog() {
        val nickName = XDatabase.getAppDataBase(this)?.userDao()?.one()?.nickname
        ARouter.getInstance().build("/order/CreateOrderThemeDialog")
                .withBoolean("noVideo", true)
                .withParcelable("orderInfo", OrderInfo().apply {
                    targetUser = chatUserDetail
                }).navigation()
                .let {
                    (it as BaseDialog).show(supportFragmentManager)
                }
    }

    /**
     * Plays an SVGA gift animation with its close button visible. When playback finishes, the
     * callback hides the animation, the close button and the hint together.
     */
    fun showGiftView(videoItem: SVGAVideoEntity, giftName: String? = null, giftPrice: String? = null) {
        findViewById<SVGAImageView>(R.id.giftShowView).run {
            setVideoItem(videoItem)
            startAnimation()
            setCallback(object : SVGACallback {
                override fun onFinished() {
                    this@TRTCVideoRoomActivity.findViewById<SVGAImageView>(R.id.giftShowView).visibility = View.GONE
                    this@TRTCVideoRoomActivity.findViewById<ImageView>(R.id.giftCloseBtn).visibility = View.GONE
                    this@TRTCVideoRoomActivity.findViewById<TextView>(R.id.tv_gift_hint).visibility = View.GONE

                }

                override fun onPause() {
                }

                override fun onRepeat() {
                }

                override fun onStep(frame: Int, percentage: Double) {
                }

            })
        }
        findViewById<SVGAImageView>(R.id.giftShowView).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.giftCloseBtn).visibility = View.VISIBLE
        if (giftPrice != null && giftName != null) {
            // The hint is built only when both name and price are given. For example, price "100"
            // and name X append "TA送给你一个", then a second line "100金币的X" in the accent colour, then
            // a closing phrase.
            SpanUtils.with(findViewById<TextView>(R.id.tv_gift_hint))
                    .append("TA送给你一个").appendLine("${giftPrice}金币的$giftName").setForegroundColor(SkinManager.getInstance().getColor(R.color.colorAccent))
                    .append("快给老板说声谢谢").create()
            findViewById<TextView>(R.id.tv_gift_hint).visibility = View.VISIBLE
        }
    }


    /**
     * Reads the video file path and creates a frame sender and a renderer bound to this user's id.
     * It is called only when mIsCustomCaptureAndRender is true.
     */
    private fun initCustomCapture() {
        mVideoFilePath = intent.getStringExtra(KEY_VIDEO_FILE_PATH)
        mCustomCapture = TestSendCustomData(this, mVideoFilePath, true)
        mCustomRender = TestRenderVideoFrame(mTRTCParams?.userId, 0)
    }

    /**
     * Writes into the shared ConfigHelper video and audio configs before entering. For the anchor
     * role it starts local audio and applies the stored ear-monitoring setting first.
     */
    fun enterRoom() {
        val videoConfig = ConfigHelper.getInstance().videoConfig
        val audioConfig = ConfigHelper.getInstance().audioConfig
        if (mTRTCParams?.role == TRTCCloudDef.TRTCRoleAnchor) {
            videoConfig.isEnableVideo = true
            mTRTCCloudManager?.startLocalAudio()
            audioConfig.isEnableAudio = true
            mTRTCCloudManager?.enableEarMonitoring(audioConfig.isEnableEarMonitoring)
        } else {
            videoConfig.isEnableVideo = false
            audioConfig.isEnableAudio = false
        }
        mTRTCCloudManager?.enterRoom()
    }

    /**
     * Reached from onEnterRoom failure, onError, onUserExit and onDestroy, so it can run more than
     * once for the same call.
     */
    fun exitRoom() {
        BaseApplication.inTheCall = ""
        stopLocalPreview()
        mTRTCCloudManager?.exitRoom()
    }

    private fun initViews() {
        findViewById<FloatingActionButton>(R.id.btnHangup).setOnClickListener(this)
        // Only the called side gets the answer button, with its listener.
        if (!isCall) {
            findViewById<FloatingActionButton>(R.id.btnAnswer).setOnClickListener(this)
            findViewById<FloatingActionButton>(R.id.btnAnswer).visibility = View.VISIBLE
        }
        findViewById<ImageButton>(R.id.btnSmall).setOnClickListener(this)
        findViewById<ImageView>(R.id.trtc_iv_mode).setOnClickListener(this)
        findViewById<ImageView>(R.id.trtc_iv_beauty).setOnClickListener(this)
        findViewById<ImageView>(R.id.mIvSwitchCamera).setOnClickListener(this)
        findViewById<TextView>(R.id.btnMute).setOnClickListener(this)
        findViewById<TextView>(R.id.btnGirlGift).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btnCamera).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btnCamera2).setOnClickListener(this)
        findViewById<TextView>(R.id.btnVideo).setOnClickListener(this)
        findViewById<ImageView>(R.id.mIvEnableAudio).setOnClickListener(this)
        findViewById<ImageView>(R.id.trtc_iv_setting).setOnClickListener(this)
        findViewById<ImageView>(R.id.trtc_iv_music).setOnClickListener(this)
        findViewById<TRTCBeautySettingPanel>(R.id.mTRTCBeautyPanel).setTRTCCloudManager(mTRTCCloudManager)
        mFeatureSettingFragmentDialog = FeatureSettingFragmentDialog()
        mFeatureSettingFragmentDialog?.setTRTCCloudManager(mTRTCCloudManager, mTRTCRemoteUserManager)
        mBgmSettingFragmentDialog = BgmSettingFragmentDialog()
        mBgmSettingFragmentDialog?.setTRTCBgmManager(mBgmManager)
        // ConfigHelper is a singleton, so per-remote-user settings from an earlier call are
        // cleared here.
        RemoteUserConfigHelper.getInstance().clear()
        findViewById<TRTCVideoLayoutManager>(R.id.mTRTCVideoLayout).setMySelfUserId(mTRTCParams?.userId)
        if (mTRTCParams?.role == TRTCCloudDef.TRTCRoleAnchor) {
            setBeautyParams()
            findViewById<Group>(R.id.mRoleAudienceGroup).visibility = View.GONE
        }
        // The icon reflects whichever camera the manager currently reports.
        findViewById<ImageView>(R.id.mIvSwitchCamera).setImageResource(if (mTRTCCloudManager?.isFontCamera == true) R.drawable.trtc_ic_camera_front else R.drawable.trtc_ic_camera_back)
    }

    /**
     * Sends two separate configs: the first, with index 1, sets beauty level 5 and style 0; the
     * second, with index 2, sets whiteness level 5.
     */
    private fun setBeautyParams() {
        var beautyConfig = BeautyConfig()
        beautyConfig.mBeautyLevel = 5
        beautyConfig.mBeautyStyle = 0
        mTRTCCloudManager?.onBeautyParamsChange(beautyConfig, 1)
        beautyConfig = BeautyConfig()
        beautyConfig.mWhiteLevel = 5
        mTRTCCloudManager?.onBeautyParamsChange(beautyConfig, 2)
    }

    /**
     * Takes the SDK's shared instance, which onDestroy destroys. The remote-user manager gets this
     * user's id as the mix user id, and the BGM manager receives the same params.
     */
    private fun initTRTCSDK() {
        mTRTCCloud = TRTCCloud.sharedInstance(this)
        mTRTCCloudManager = TRTCCloudManager(mTRTCCloud, mTRTCParams, mAppScene)
        mTRTCCloudManager?.setViewListener(this)
        mTRTCCloudManager?.setTRTCListener(this)
        mTRTCCloudManager?.initTRTCManager(mIsCustomCaptureAndRender, mReceivedVideo, mReceivedAudio)
        mTRTCRemoteUserManager = TRTCRemoteUserManager(mTRTCCloud, this, mIsCustomCaptureAndRender)
        mTRTCRemoteUserManager?.setMixUserId(mTRTCParams?.userId)
        mBgmManager = TRTCBgmManager(mTRTCCloud, mTRTCParams)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnSmall -> {
                // Opens the floating window when overlay permission is granted. Otherwise it asks
                // for the permission, and on systems without that request it opens the app
                // details settings.
                if (PermissionUtils.isGrantedDrawOverlays()) {
                    startService(Intent(this, FloatingService::class.java))
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PermissionUtils.requestDrawOverlays(DrawOverlayCallback())
                } else {
                    PermissionUtils.launchAppDetailsSettings()
                }
            }
            //挂断
            R.id.btnHangup -> {
                //未接通的收回直接取消
                if (!isCalling && action != 3) {
                    // Before connection, a hangup counts as 1 when this side placed the call and 2
                    // when it was called. An action of 3 is left unchanged.
                    action = if (isCall) 1 else 2
                }
                val elapsedRealtime = SystemClock.elapsedRealtime()
                // Seconds since the timer base; for example, a base of 100000 ms and a current
                // time of 283500 ms give 183.
                val callTime = ((elapsedRealtime - findViewById<Chronometer>(R.id.timer).base) / 1000).toInt()
                // A connected call shorter than 179 seconds needs confirmation, and the dialog
                // listener carries callTime. For user_type 1 the text quotes video_time / 60; for
                // example, video_time 180 reads as 3 minutes. At callTime 120 the dialog shows; at
                // 200 with action 0 the next branch runs.
                if (isCalling && callTime < 179) {
                    if (userSig.user_type == 1) {
                        showAlertDialog(v.context, "正在通话中", "本次视频不足${userSig.video_time / 60}分钟，将按${userSig.video_time / 60}分钟计费！", "挂电话", "取消", false, false, null, false, CallHangupListener(this, callTime))
                    } else {
                        showAlertDialog(v.context, "系统提示", "当前视频通话不足3分钟\n挂断后将无法获得收益，是否挂断？", "确定", "取消", false, false, null, false, ShortCallHangupListener(this, callTime))
                    }
                } else if (isCalling && action == 0) {
                    // Connected for at least 179 seconds with action 0: the timer stops and the
                    // button is disabled so a second tap can't report again. The end is reported
                    // as type 1, with success going to StopCallSuccess and failure finishing. The
                    // peer is signalled with code 5 immediately, without waiting for the reply.
                    findViewById<Chronometer>(R.id.timer).stop()
                    findViewById<FloatingActionButton>(R.id.btnHangup).isEnabled = false
                    mViewModel.stopCallAsync(userSig.orderid, callTime, 1,
                            CallBack.Builder<CallEnd>(StopCallSuccess(this, callTime), {
                                finish()
                            })
                    )
                    CallManager.hangup(userSig.obj_uid, callTime.toString(), 5)
                } else {
                    // Every other case (not connected, or connected with a nonzero action) signals
                    // the action code and closes at once, without stopCallAsync.
                    CallManager.hangup(userSig.obj_uid, callTime.toString(), action)
                    finish()
                }
            }
            // Once permission is granted, the button hides, the preview view is allocated and the
            // room is entered. AnswerDeniedCallback handles refusal.
            R.id.btnAnswer -> PermissionHelper.requestCameraAndMic({
                v.visibility = View.GONE
                startLocalPreview()
                enterRoom()
                // Released here once answered; onUserEnter and onDestroy release it again.
                soundPool.release()
            }, AnswerDeniedCallback(v))
            R.id.trtc_iv_mode -> {
                // A mode of 1 from switchMode shows the float icon; any other value shows the grid
                // icon.
                val userModel = findViewById<TRTCVideoLayoutManager>(R.id.mTRTCVideoLayout).switchMode()
                (v as ImageView).setImageResource(if (userModel == 1) R.drawable.ic_float else R.drawable.ic_gird)
            }
            R.id.trtc_iv_beauty -> findViewById<TRTCBeautySettingPanel>(R.id.mTRTCBeautyPanel).visibility = if (findViewById<TRTCBeautySettingPanel>(R.id.mTRTCBeautyPanel).visibility == View.VISIBLE) View.GONE else View.VISIBLE
            R.id.mIvSwitchCamera -> {
                mTRTCCloudManager?.switchCamera()
                (v as ImageView).setImageResource(if (mTRTCCloudManager?.isFontCamera == true) R.drawable.trtc_ic_camera_front else R.drawable.trtc_ic_camera_back)
            }
            R.id.btnMute -> {
                // btnMute and mIvEnableAudio flip the same shared audioConfig flag, so either one
                // toggles the microphone. Each updates only its own icon here.
                val localAudioConfig = ConfigHelper.getInstance().audioConfig
                localAudioConfig.isEnableAudio = !localAudioConfig.isEnableAudio
                mTRTCCloudManager?.muteLocalAudio(!localAudioConfig.isEnableAudio)
                (v as TextView).setCompoundDrawablesRelativeWithIntrinsicBounds(0, if (localAudioConfig.isEnableAudio) R.drawable.trtc_ic_mute else R.drawable.trtc_ic_mute_lock, 0, 0)
            }
            R.id.btnGirlGift -> {
                // The dialog is created once and reused. Whichever path creates it first fixes its
                // callback: created here, picks become girlGift custom messages; created in
                // openGifLayoutAndSend, they go to GiftSendCallback.
                if (giftDialog == null) {
                    // Uses the stored user's sex, falling back to 1 when there is no stored user
                    // or no sex.
                    giftDialog = GiftDialog.newInstance(userSig.obj_uid, XDatabase.getAppDataBase(this)?.userDao()?.one()?.sex?.let {
                        it
                    }
                            ?: 1) {
                        // Field names match what onRecvCustomCmdMsg reads on the partner's side.
                        mTRTCCloudManager?.sendCustomMsg(JSONObject().apply {
                            put("CustomType", "girlGift")
                            put("giftId", it.gifIndex)
                            put("giftName", it.gift_name)
                            put("giftMsg", it.gift_msg)
                        }.toString())
                        // Keeps at most three entries: with three present, the oldest is dropped
                        // before the new one is added.
                        if (gifArray.size >= 3) {
                            gifArray.removeAt(0)
                        }
                        gifArray.add(GifBean(it.gifIndex, it.gift_msg, 10, 2))
                        findViewById<RecyclerView>(R.id.gifRecyclear)?.adapter?.notifyDataSetChanged()
                        giftDialog?.dismiss()
                    }
                }
                giftDialog?.show(supportFragmentManager)
            }
            R.id.btnCamera -> {
                mTRTCCloudManager?.switchCamera()
                // Same camera switch as btnCamera2, but this one flips a full 360 degrees while
                // btnCamera2 turns 180.
                v.isSelected = !v.isSelected
                val animator = v.animate()
                if (v.isSelected) {
                    animator.rotationY(360f)
                } else {
                    animator.rotationY(0f)
                }
                animator.duration = 500
                animator.start()
            }
            R.id.btnCamera2 -> {
                mTRTCCloudManager?.switchCamera()
                v.isSelected = !v.isSelected
                val animator = v.animate()
                if (v.isSelected) {
                    animator.rotationY(180f)
                } else {
                    animator.rotationY(0f)
                }
                animator.duration = 500
                animator.start()
            }
            R.id.btnVideo -> {
                // Selected means local video is muted, and the lock icon shows.
                v.isSelected = !v.isSelected
                mTRTCCloudManager?.muteLocalVideo(v.isSelected)
                if (v.isSelected)
                    findViewById<TextView>(R.id.btnVideo).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.trtc_ic_lock, 0, 0)
                else
                    findViewById<TextView>(R.id.btnVideo).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.trtc_ic_unlock, 0, 0)

            }
            R.id.mIvEnableAudio -> {
                val localAudioConfig = ConfigHelper.getInstance().audioConfig
                localAudioConfig.isEnableAudio = !localAudioConfig.isEnableAudio
                mTRTCCloudManager?.muteLocalAudio(!localAudioConfig.isEnableAudio)
                (v as ImageView).setImageResource(if (localAudioConfig.isEnableAudio) R.drawable.mic_enable else R.drawable.mic_disable)
            }
            R.id.trtc_iv_setting -> showDialogFragment(mFeatureSettingFragmentDialog, "FeatureSettingFragmentDialog")
            R.id.trtc_iv_music -> showDialogFragment(mBgmSettingFragmentDialog, "BgmSettingFragmentDialog")
        }
    }

    /**
     * Acts as a toggle. A visible dialog is dismissed allowing state loss, so closing after state
     * is saved does not throw; otherwise the dialog is shown under the tag. A null dialog is
     * ignored.
     */
    private fun showDialogFragment(dialogFragment: DialogFragment?, tag: String) {
        if (dialogFragment == null) {
            return
        }
        if (dialogFragment.isVisible) {
            try {
                dialogFragment.dismissAllowingStateLoss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            dialogFragment.show(supportFragmentManager, tag)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mVodPlayer?.mediaPlayer != null) {
            mVodPlayer?.mediaPlayer?.stop()
            mVodPlayer?.mediaPlayer?.release()
        }
        // Runs before the managers are destroyed, because exitRoom still calls mTRTCCloudManager
        // and the video layout.
        exitRoom()
        soundPool.release()
        if (mTRTCCloudManager != null) {
            mTRTCCloudManager!!.destroy()
        }
        if (mTRTCRemoteUserManager != null) {
            mTRTCRemoteUserManager!!.destroy()
        }
        if (mBgmManager != null) {
            mBgmManager!!.destroy()
        }
        // The shared SDK instance goes last, after every wrapper that holds it has been destroyed.
        TRTCCloud.destroySharedInstance()
        TUIKit.removeIMEventListener(imEventListener)
    }

    /**
     * This user's preview view. startLocalPreview allocates it once, and startLocalCapturePreview
     * hands it to the manager.
     */
    var localVideoView: TXCloudVideoView? = null

    /**
     * Only the first call does anything: it allocates the slot for stream 0, asks whether a prior
     * video exists, and installs the big-view tap listener. Camera capture itself starts in
     * startLocalCapturePreview.
     */
    fun startLocalPreview() {
        if (localVideoView == null) {
            localVideoView = findViewById<TRTCVideoLayoutManager>(R.id.mTRTCVideoLayout).allocCloudVideoView(mTRTCParams?.userId, 0)
            mViewModel.hasBeforeVideo(userSig.obj_uid, HasBeforeVideoCallback(this))
            findViewById<TRTCVideoLayoutManager>(R.id.mTRTCVideoLayout).setBigViewListener(View.OnClickListener {
                // Taps are ignored until the call connects.
                if (!isCalling) {
                    return@OnClickListener
                }
                // Selected means the controls are hidden; each tap flips this and animates both
                // groups for 300 ms.
                findViewById<TRTCVideoLayoutManager>(R.id.mTRTCVideoLayout).isSelected = !findViewById<TRTCVideoLayoutManager>(R.id.mTRTCVideoLayout).isSelected
                val items1 = arrayOf<View>(
                        findViewById<ImageButton>(R.id.btnSmall),
                        findViewById<TextView>(R.id.x8_nickname),
                        findViewById<TextView>(R.id.x8_hint),
                        findViewById<ImageView>(R.id.x8_head),
                        findViewById<ImageButton>(R.id.btnCamera2),
                        findViewById<ImageButton>(R.id.btnCamera),
                        findViewById<ImageView>(R.id.video_head)
                )
                val items2 = arrayOf<View>(
                        findViewById<FloatingActionButton>(R.id.btnHangup),
                        findViewById<FloatingActionButton>(R.id.btnAnswer),
                        findViewById<TextView>(R.id.btnVideo),
                        findViewById<Chronometer>(R.id.timer),
                        findViewById<TextView>(R.id.btnGift),
                        findViewById<TextView>(R.id.btnMute),
                        findViewById<TextView>(R.id.btnMeet),
                        findViewById<TextView>(R.id.btnGirlGift)
                )
                if (findViewById<TRTCVideoLayoutManager>(R.id.mTRTCVideoLayout).isSelected) {
                    for (view in items1) {
                        view.animate().run {
                            // Top items slide up by their own bottom, so a view with bottom 200
                            // moves by -200 and ends entirely above its parent's top.
                            translationY(-view.bottom.toFloat())
                            duration = 300
                            start()
                        }
                    }
                    for (view in items2) {
                        view.animate().run {
                            // Bottom items slide down by their own top coordinate; for example,
                            // top 1500 moves the view by +1500.
                            translationY(view.top.toFloat())
                            duration = 300
                            start()
                        }
                    }
                } else {
                    for (view in items1) {
                        view.animate().run {
                            translationY(0.toFloat())
                            duration = 300
                            start()
                        }
                    }
                    for (view in items2) {
                        view.animate().run {
                            translationY(0.toFloat())
                            duration = 300
                            start()
                        }
                    }
                }
            })
        }
    }

    /**
     * A player whose media player is stopped and released before the camera preview starts, and
     * again in onDestroy.
     */
    var mVodPlayer: PlayerVideo? = null
    /**
     * When true at the first onUserEnter, the capture preview starts there.
     */
    var hasBeforeVideo: Boolean = false
    /**
     * Releases any playing media first. It then either starts the SDK camera preview into
     * localVideoView, or starts the custom capture and renders its frames into a new TextureView
     * added to that view.
     */
    fun startLocalCapturePreview() {
        if (mVodPlayer != null && mVodPlayer?.mediaPlayer != null) {
            mVodPlayer?.mediaPlayer?.stop()
            mVodPlayer?.mediaPlayer?.release()
            mVodPlayer = null
        }
        if (!mIsCustomCaptureAndRender) {
            mTRTCCloudManager?.setLocalPreviewView(localVideoView)
            mTRTCCloudManager?.startLocalPreview()
            mTRTCCloudManager?.setLocalVideoRenderListener(StartLocalCapturePreviewRenderListener)
        } else {
            //采集自定义的帧数据
            mCustomCapture?.start()
            mTRTCCloudManager?.setLocalVideoRenderListener(mCustomRender)
            if (mCustomRender != null) {
                val textureView = TextureView(this)
                localVideoView?.addVideoView(textureView)
                mCustomRender?.start(textureView)
            }
        }
    }

    /**
     * Stops whichever capture path is active and recycles this user's stream-0 view slot.
     */
    private fun stopLocalPreview() {
        if (!mIsCustomCaptureAndRender) {
            mTRTCCloudManager?.stopLocalPreview()
        } else {
            mCustomCapture?.stop()
            mCustomRender?.stop()
        }
        findViewById<TRTCVideoLayoutManager>(R.id.mTRTCVideoLayout).recyclerCloudViewView(mTRTCParams?.userId, 0)
    }

    private fun startLinkMicLoading() {
        findViewById<FrameLayout>(R.id.trtc_fl_link_loading).visibility = View.VISIBLE
        // The drawable is set before it is cast to AnimationDrawable. stopLinkMicLoading casts the
        // same drawable, so it relies on this having run first.
        findViewById<ImageView>(R.id.trtc_iv_link_loading).setImageResource(R.drawable.trtc_linkmic_loading)
        (findViewById<ImageView>(R.id.trtc_iv_link_loading).drawable as AnimationDrawable).start()
    }

    private fun stopLinkMicLoading() {
        findViewById<FrameLayout>(R.id.trtc_fl_link_loading).visibility = View.GONE
        (findViewById<ImageView>(R.id.trtc_iv_link_loading).drawable as AnimationDrawable).stop()
    }

    /**
     * Reuses or allocates a view when a stream becomes available. When a stream goes away, only a
     * sub-stream's view is recycled; a big stream keeps its view and only its status changes.
     */
    private fun onVideoChange(userId: String, streamType: Int, available: Boolean) {
        var view: TXCloudVideoView?
        if (available) {
            view = findViewById<TRTCVideoLayoutManager>(R.id.mTRTCVideoLayout).findCloudViewView(userId, streamType)
            if (view == null) {
                view = findViewById<TRTCVideoLayoutManager>(R.id.mTRTCVideoLayout).allocCloudVideoView(userId, streamType)
            }
            if (view != null) {
                mTRTCRemoteUserManager?.remoteUserVideoAvailable(userId, streamType, view)
            }
        } else {
            mTRTCRemoteUserManager?.remoteUserVideoUnavailable(userId, streamType)
            if (streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB) {
                findViewById<TRTCVideoLayoutManager>(R.id.mTRTCVideoLayout).recyclerCloudViewView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB)
            }
        }
        if (streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG) {
            // The label passed is the partner's nickname text from the call card.
            findViewById<TRTCVideoLayoutManager>(R.id.mTRTCVideoLayout).updateVideoStatus(userId, findViewById<TextView>(R.id.x8_nickname).text.toString(), available)
        }
        // Mix parameters are recomputed after every availability change.
        mTRTCRemoteUserManager?.updateCloudMixtureParams()
    }

    //TRTCCloudListener
    override fun onEnterRoom(elapsed: Long) {
        // A non-negative elapsed means the enter succeeded. A negative value shows a toast and
        // leaves the room, but the activity stays open.
        if (elapsed >= 0) {
            mTRTCRemoteUserManager?.updateCloudMixtureParams()
        } else {
            Toast.makeText(this, "加入房间失败", Toast.LENGTH_SHORT).show()
            exitRoom()
        }
    }

    /**
     * Any SDK error leaves the room and closes the screen.
     */
    override fun onError(errCode: Int, errMsg: String, extraInfo: Bundle) {
        Toast.makeText(this, "onError: $errMsg[$errCode]", Toast.LENGTH_SHORT).show()
        exitRoom()
        finish()
    }

    /**
     * Releases the sound pool, then switches to the connected layout on the first entry only,
     * chosen by user_type.
     */
    override fun onUserEnter(userId: String) {
        soundPool.release()
        if (!isCalling) {
            findViewById<TRTCVideoLayoutManager>(R.id.mTRTCVideoLayout).visibility = View.VISIBLE
            isCalling = true
            if (hasBeforeVideo) {
                startLocalCapturePreview()
            }
            findViewById<Chronometer>(R.id.timer).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.btnCamera).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.video_head).visibility = View.VISIBLE
            findViewById<TextView>(R.id.btnMute).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.x8_linear).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.x8_id).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.x8_idnum).visibility = View.INVISIBLE
            findViewById<View>(R.id.x8_age).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.x8_tip).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.x8_text).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.x8_text1).visibility = View.INVISIBLE
            findViewById<ConstraintLayout>(R.id.x8_constra).visibility = View.INVISIBLE
            if (userSig.user_type == 1) {
                findViewById<TextView>(R.id.btnGift).visibility = View.VISIBLE
                findViewById<TextView>(R.id.btnMeet).visibility = View.VISIBLE
                findViewById<TextView>(R.id.btnMeet).setOnClickListener(MeetClickListener(this))
                findViewById<TextView>(R.id.btnGift).setOnClickListener(GiftClickListener(this))
                findViewById<TextView>(R.id.btnVideo).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.btnCamera).visibility = View.GONE
                findViewById<ImageButton>(R.id.btnCamera2).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.btnVideo).visibility = View.GONE
                findViewById<ImageButton>(R.id.btnCamera).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.btnCamera2).visibility = View.GONE
                findViewById<TextView>(R.id.btnGift).visibility = View.GONE
                findViewById<TextView>(R.id.btnMeet).visibility = View.GONE
                findViewById<TextView>(R.id.btnGirlGift).visibility = View.VISIBLE
            }
            findViewById<Group>(R.id.x8_other_user).visibility = View.INVISIBLE
            // Setting the base to the current time makes the Chronometer read zero, so every later
            // callTime counts from this first entry.
            findViewById<Chronometer>(R.id.timer).stop()
            findViewById<Chronometer>(R.id.timer).base = SystemClock.elapsedRealtime()
            findViewById<Chronometer>(R.id.timer).start()
        }
        // For user_type 1, when isOpenVideo is not 1, the video button is clicked on the user's
        // behalf. That selects it and mutes local video. The isSelected guard keeps repeated
        // entries from toggling it back.
        if (!findViewById<TextView>(R.id.btnVideo).isSelected) {
            if (userSig.user_type == 1) {
                if (userSig.isOpenVideo != 1) {
                    findViewById<TextView>(R.id.btnVideo).performClick()
                }
            }
        }
        // The first-call hint appears once per install. The flag is stored before showing, so
        // later calls skip it, and the hint hides after 10 seconds.
        if (!SPUtils.getInstance("trtc").getBoolean("hideHint")) {
            SPUtils.getInstance("trtc").put("hideHint", true)
            findViewById<TextView>(R.id.tv_hint).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_hint).postDelayed({
                findViewById<TextView>(R.id.tv_hint).visibility = View.GONE
            }, 10000)
            findViewById<TextView>(R.id.tv_hint).setOnClickListener(FirstCallHintClickListener)
        }
    }

    /**
     * View cleanup for both streams runs on every exit, but the end report is sent only once per
     * activity, guarded by userExitStopSent. The IM listener also calls this with reason 1.
     */
    override fun onUserExit(userId: String, reason: Int) {
        mTRTCRemoteUserManager?.removeRemoteUser(userId)
        findViewById<TRTCVideoLayoutManager>(R.id.mTRTCVideoLayout).recyclerCloudViewView(userId, 0)
        findViewById<TRTCVideoLayoutManager>(R.id.mTRTCVideoLayout).recyclerCloudViewView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB)
        mTRTCRemoteUserManager?.updateCloudMixtureParams()
        if (userExitStopSent) {
            return
        }
        userExitStopSent = true
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val callTime = ((elapsedRealtime - findViewById<Chronometer>(R.id.timer).base) / 1000).toInt()
        findViewById<Chronometer>(R.id.timer).stop()
        findViewById<FloatingActionButton>(R.id.btnHangup).isEnabled = false
        // Reports the end as type 2. On success the CallEnd is stored in the hangup button's tag
        // for onResume, then the room is left and the end dialog is shown. On failure the room is
        // left but the activity stays.
        mViewModel.stopCallAsync(userSig.orderid, callTime, 2,
                CallBack.Builder<CallEnd>({
                    findViewById<FloatingActionButton>(R.id.btnHangup).tag = it
                    exitRoom()
                    showExitDialog(callTime, it)
                }, {
                    exitRoom()
                })
        )
    }

    /**
     * Toasts any banned message, then shows the end fragment unless one has already been shown. A
     * missing partner detail is fetched first so the fragment receives it.
     */
    private fun showExitDialog(callTime: Int, it: CallEnd) {
        if (!it.banned_message.isNullOrEmpty()) {
            ToastUtils.showLong(it.banned_message)
        }
        if (!showEndView) {
            if (userSig.user_type == 1) {
                if (chatUserDetail == null) {
                    mViewModel.getUserDetail(userSig.obj_uid, CallBack.Builder<UserDetail>({ user ->
                        chatUserDetail = user
                        showTRTCVideoEnd(TimeUtil.second2ChineseString(callTime), it.call_money, it.gift_money, it.bean_ratio)
                    }))
                } else
                    showTRTCVideoEnd(TimeUtil.second2ChineseString(callTime), it.call_money, it.gift_money, it.bean_ratio)
            } else {
                if (findViewById<FloatingActionButton>(R.id.btnHangup) != null) {
                    if (chatUserDetail == null) {
                        mViewModel.getUserDetail(userSig.obj_uid, CallBack.Builder<UserDetail>({ user ->
                            chatUserDetail = user
                            showTRTCVideoEnd(TimeUtil.second2ChineseString(callTime), it.call_money, it.gift_money, it.bean_ratio)
                        }))
                    } else {
                        showTRTCVideoEnd(TimeUtil.second2ChineseString(callTime), it.call_money, it.gift_money, it.bean_ratio)
                    }
                }
            }
        }
    }

    /**
     * Filled by the lookup in initEventAndData or in showExitDialog, and may still be null when
     * read elsewhere.
     */
    var chatUserDetail: UserDetail? = null
    /**
     * Set by showTRTCVideoEnd; it stops showExitDialog from stacking another end fragment.
     */
    private var showEndView = false
    private var userExitStopSent = false

    /**
     * Sets showEndView before showing, so the onResume path cannot open a second one.
     * setOutCancel(false) is applied before the fragment is shown.
     */
    fun showTRTCVideoEnd(timeText: String, callPrice: String, giftPrice: String, ratio: String? = null) {
        showEndView = true
        TRTCVideoEndFragment.newInstance(userSig.orderid, chatUserDetail, timeText, callPrice, giftPrice, ratio).setOnClickListener(VideoEndClickCallback(this))
                .setOutCancel(false).show(supportFragmentManager)
    }

    /**
     * Shows the unlocked WeChat and QQ values in an alert, then sends an apply message of type 8
     * to that user.
     */
    fun showTipsByUnlockSocial(userName: String, userId: String, weChatQQ: WeChatQQ) {
        showAlertDialog(this,
                "解锁成功", "成功购买【$userName】的社交账号\n系统已经为您通知了该用户！\n微信:${weChatQQ.my_wechat}\nQQ:${weChatQQ.my_qq}",
                "确定", null, false, false, null, false, ShowTipsByUnlockSocialClickListener)
        TimApplyMessage().apply {
            applyType = 8
        }.send(userId, null)
    }

    override fun onResume() {
        super.onResume()
        // The button is disabled with a CallEnd tag only after a successful onUserExit report.
        // Once the end fragment has been shown, this path only repeats the banned-message toast.
        if (!findViewById<FloatingActionButton>(R.id.btnHangup).isEnabled && findViewById<FloatingActionButton>(R.id.btnHangup).tag is CallEnd) {
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val callTime = ((elapsedRealtime - findViewById<Chronometer>(R.id.timer).base) / 1000).toInt()
            showExitDialog(callTime, findViewById<FloatingActionButton>(R.id.btnHangup).tag as CallEnd)
        }
    }

    override fun onUserVideoAvailable(userId: String, available: Boolean) {
        onVideoChange(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, available)
    }

    override fun onUserSubStreamAvailable(userId: String, available: Boolean) {
        onVideoChange(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB, available)
    }

    override fun onFirstVideoFrame(userId: String, streamType: Int, width: Int, height: Int) {
        Log.i(TAG, "onFirstVideoFrame: userId = $userId streamType = $streamType width = $width height = $height")
    }

    /**
     * Pushes each reported user's volume to that user's view.
     */
    override fun onUserVoiceVolume(userVolumes: ArrayList<TRTCCloudDef.TRTCVolumeInfo>, totalVolume: Int) {
        for (i in userVolumes.indices) {
            findViewById<TRTCVideoLayoutManager>(R.id.mTRTCVideoLayout).updateAudioVolume(userVolumes[i].userId, userVolumes[i].volume)
        }
    }

    override fun onConnectOtherRoom(userID: String, err: Int, errMsg: String) {
        val pkConfig: PkConfig = ConfigHelper.getInstance().pkConfig
        stopLinkMicLoading()
        // Error 0 means the cross-room link succeeded; the result is stored in the shared
        // pkConfig.
        if (err == 0) {
            pkConfig.setConnected(true)
            Toast.makeText(this, "跨房连麦成功", Toast.LENGTH_LONG).show()
        } else {
            pkConfig.setConnected(false)
            Toast.makeText(this, "跨房连麦失败", Toast.LENGTH_LONG).show()
        }
    }

    override fun onDisConnectOtherRoom(err: Int, errMsg: String) {
        val pkConfig: PkConfig = ConfigHelper.getInstance().pkConfig
        pkConfig.reset()
    }

    /**
     * Besides showing quality, each callback acts as a tick that recomputes callTime from the
     * timer base.
     */
    override fun onNetworkQuality(localQuality: TRTCCloudDef.TRTCQuality, remoteQuality: ArrayList<TRTCCloudDef.TRTCQuality>) {
        findViewById<TRTCVideoLayoutManager>(R.id.mTRTCVideoLayout).updateNetworkQuality(localQuality.userId, localQuality.quality)
        for (trtcQuality in remoteQuality) {
            findViewById<TRTCVideoLayoutManager>(R.id.mTRTCVideoLayout).updateNetworkQuality(trtcQuality.userId, trtcQuality.quality)
        }
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val callTime = ((elapsedRealtime - findViewById<Chronometer>(R.id.timer).base) / 1000).toInt()
        if (userSig.user_type == 1 && isCalling) {
            // Billing reports go out during the first minute and after video_time, at most once
            // per minute value. With video_time 180: callTime 30 gives minute 0 and sends, because
            // min starts at -1; 45 is the same minute and skips; 61 to 180 send nothing; 181 sends
            // 3; 240 sends 4.
            if (callTime < 60 || callTime > userSig.video_time) {
                val time = callTime / 60
                if (min != time) {
                    min = time
                    mViewModel.answerAsync(userSig.orderid, time,
                            CallBack.Builder<AnswerMoney>({
                                // Code 1 forces a hangup. Codes 2 to 5 show a warning with a
                                // recharge action and a duration of 0.
                                if (it.code == 1) {
                                    forceHangup(callTime)
                                } else if (it.code in 2..5) {
                                    SnackbarUtils.with(findViewById<ImageButton>(R.id.btnSmall))
                                            .setMessage("你的余额不足，即将结束通话！")
                                            .setAction("去充值", RechargeClickListener)
                                            .setDuration(0)
                                            .showWarning()
                                }
                            }, AnswerFailureCallback(this)))
                }
            }
            // Shown once, at five minutes or later. If the controls are hidden, the big-view
            // listener is invoked to slide them back before the hint appears.
            if (callTime >= 5 * 60 && !showTips) {
                showTips = true
                val bigViewIsSelected = findViewById<TRTCVideoLayoutManager>(R.id.mTRTCVideoLayout).isSelected
                if (bigViewIsSelected) {
                    if (findViewById<TRTCVideoLayoutManager>(R.id.mTRTCVideoLayout).bigViewListener != null) {
                        findViewById<TRTCVideoLayoutManager>(R.id.mTRTCVideoLayout).bigViewListener?.onClick(findViewById<TRTCVideoLayoutManager>(R.id.mTRTCVideoLayout))
                    }
                }
                findViewById<TextView>(R.id.meet_hint).visibility = View.VISIBLE
                findViewById<TextView>(R.id.meet_hint).postDelayed({
                    findViewById<TextView>(R.id.meet_hint).visibility = View.GONE
                }, 10000)
                findViewById<TextView>(R.id.meet_hint).setOnClickListener(MeetHintClickListener)
            }
        }
        // Each tick decrements entries up to the first that reaches zero. That entry is removed
        // and the loop stops, so at most one entry leaves per tick and the entries after it are
        // not decremented on that tick.
        if (isCalling) {
            for (index in 0 until gifArray.size) {
                gifArray[index].countTime--
                if (gifArray[index].countTime <= 0) {
                    gifArray.removeAt(index)
                    findViewById<RecyclerView>(R.id.gifRecyclear)?.adapter?.notifyDataSetChanged()
                    break
                }
            }
            showTimeTips(callTime)
            try {
                // video_hint_time is a comma-separated list of seconds matched exactly. With
                // "30,120" the message appears only on a tick where callTime is exactly 30 or 120.
                // Any exception here is swallowed.
                for (str in userSig.video_hint_time.split(",")) {
                    if (callTime.toString() == str) {
                        findViewById<TextView>(R.id.tv_hint).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_hint).text = userSig.video_hint_message
                        findViewById<TextView>(R.id.tv_hint).postDelayed({
                            findViewById<TextView>(R.id.tv_hint).visibility = View.GONE
                        }, 10000)
                        findViewById<TextView>(R.id.tv_hint).setOnClickListener(VideoHintClickListener)
                    }
                }
            } catch (e: Exception) {

            }
        }
    }

    /**
     * Ensures the five-minute meet hint is shown only once.
     */
    private var showTips = false
    /**
     * Shows the next due hint, if any, for 7 seconds.
     */
    private fun showTimeTips(callTime: Int) {
        val timeTxt = getTextStringByIndexAndSex(callTime)
        if (timeTxt.isNotEmpty()) {
            findViewById<TextView>(R.id.tv_hint).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_hint).text = timeTxt
            findViewById<TextView>(R.id.tv_hint).postDelayed({
                findViewById<TextView>(R.id.tv_hint).visibility = View.GONE
            }, 7000)
            findViewById<TextView>(R.id.tv_hint).setOnClickListener(ShowTimeTipsClickListener)
        }


    }

    var womanHintBeans = arrayListOf<ChatHintBean.ChatBean>()
    var manHintBeans = arrayListOf<ChatHintBean.ChatBean>()
    /**
     * Picks womanHintBeans when the partner's sex is 1, otherwise manHintBeans. It returns the
     * first hint in list order whose interval is not above index, and removes it so it shows only
     * once. With intervals [60, 120], callTime 65 returns the first; 121 then returns the second.
     * Returns "" when the partner detail is null or nothing is due.
     */
    private fun getTextStringByIndexAndSex(index: Int): String {
        if (chatUserDetail != null) {
            val timeHints = (if (chatUserDetail!!.sex == 1) womanHintBeans else manHintBeans)
            for (i in 0 until timeHints.size) {
                if (index >= timeHints[i].interval) {
                    val message = timeHints[i].message
                    if (chatUserDetail!!.sex == 1) {
                        womanHintBeans.removeAt(i)
                    } else {
                        manHintBeans.removeAt(i)
                    }
                    return message
                }
            }
        }
        return ""
    }

    /**
     * Shows a toast with the finished effect's id and code.
     */
    override fun onAudioEffectFinished(effectId: Int, code: Int) {
        Toast.makeText(this, "effect id = $effectId 播放结束 code = $code", Toast.LENGTH_SHORT).show()
    }

    /**
     * Decodes the bytes as UTF-8 JSON and branches on CustomType. girlGift mirrors the sender's
     * list entry; gift plays an SVGA animation from the assets.
     */
    override fun onRecvCustomCmdMsg(userId: String, cmdID: Int, seq: Int, message: ByteArray) {
        if (message.isNotEmpty()) {
            try {
                val utf8 = Charset.forName("utf8")
                val strMsg = String(message, utf8)
                JSONObject(strMsg).apply {
                    when (getString("CustomType")) {
                        "girlGift" -> {
                            val giftId = getInt("giftId")
                            val giftName = getString("giftName")
                            val giftMsg = getString("giftMsg")
                            // Same three-entry cap as the sending side; the last GifBean argument
                            // is 1 here and 2 in onClick.
                            if (gifArray.size >= 3) {
                                gifArray.removeAt(0)
                            }
                            gifArray.add(GifBean(giftId, giftMsg, 10, 1))
                            findViewById<RecyclerView>(R.id.gifRecyclear)?.adapter?.notifyDataSetChanged()
                        }
                        "gift" ->
                            parser.decodeFromAssets("gift/${getString("giftId")}.g", object : SVGAParser.ParseCompletion {
                                // Loads the asset at gift/<giftId>.g; decode errors are ignored.
                                override fun onComplete(videoItem: SVGAVideoEntity) {
                                    // Uses gift_name when present, otherwise giftName; money is
                                    // read as the price.
                                    showGiftView(videoItem, if (has("gift_name")) getString("gift_name") else getString("giftName"), getString("money"))
                                }

                                override fun onError() {
                                }
                            })
                    }
                }
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The adapter holds gifArray itself, so in-place changes followed by notifyDataSetChanged
     * update the list.
     */
    private fun initGifRecyClear() {
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.gifRecyclear).layoutManager = layoutManager
        val adapter = GifRecyclerAdapter(gifArray)
        findViewById<RecyclerView>(R.id.gifRecyclear).adapter = adapter
    }

    private fun openGifLayoutAndSend(gifId: Int) {
        // When this path creates the dialog first, it gets GiftSendCallback and keeps it for later
        // use from onClick.
        if (giftDialog == null) {
            giftDialog = GiftDialog.newInstance(userSig.obj_uid, XDatabase.getAppDataBase(this)?.userDao()?.one()?.sex?.let {
                it
            }
                    ?: 1, GiftSendCallback(this))
        }
        // Shown first: the selection needs the dialog's view (the list replays it once loaded).
        giftDialog?.show(supportFragmentManager)
        // Commits the pending show transaction now, so the dialog is attached before the item is
        // selected.
        supportFragmentManager.executePendingTransactions()
        giftDialog?.selectSVGAItemByIndex(gifId)

    }

    override fun onRecvSEIMsg(userId: String, data: ByteArray) {
        if (data.isNotEmpty()) {
            try {
                val utf8 = Charset.forName("utf8")
                val strMsg = String(data, utf8)
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Hides every volume bar whether evaluation was turned on or off.
     */
    override fun onAudioVolumeEvaluationChange(enable: Boolean) {
        findViewById<TRTCVideoLayoutManager>(R.id.mTRTCVideoLayout).hideAllAudioVolumeProgressBar()
    }

    override fun onStartLinkMic() {
        startLinkMicLoading()
    }

    //TRTCCloudManager 内部通知，主要用于UI更新状态
    override fun onMuteLocalVideo(isMute: Boolean) {
        // Updates this user's own view status, with video available being the inverse of isMute.
        findViewById<TRTCVideoLayoutManager>(R.id.mTRTCVideoLayout).updateVideoStatus(mTRTCParams?.userId, findViewById<TextView>(R.id.x8_nickname).text.toString(), !isMute)
    }

    override fun onMuteLocalAudio(isMute: Boolean) {
        findViewById<ImageView>(R.id.mIvEnableAudio).setImageResource(if (!isMute) R.drawable.mic_enable else R.drawable.mic_disable)
    }

    /**
     * Finds the existing view for the user and stream, or allocates one when none exists.
     */
    override fun getRemoteUserViewById(userId: String, steamType: Int): TXCloudVideoView {
        return findViewById<TRTCVideoLayoutManager>(R.id.mTRTCVideoLayout).findCloudViewView(userId, steamType) ?: findViewById<TRTCVideoLayoutManager>(R.id.mTRTCVideoLayout).allocCloudVideoView(userId, steamType)
    }

    override fun onRemoteViewStatusUpdate(userId: String, enableVideo: Boolean) {
        findViewById<TRTCVideoLayoutManager>(R.id.mTRTCVideoLayout).updateVideoStatus(userId, findViewById<TextView>(R.id.x8_nickname).text.toString(), enableVideo)
    }

    override fun onNetStatus(status: Bundle) {}

    override fun onPlayEvent(event: Int, param: Bundle) {}

    /**
     * A new launch intent closes this instance and posts NewIntentRunnable with that intent one
     * second later.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        finish()
        Handler().postDelayed(NewIntentRunnable(intent), 1000)
    }

    /**
     * Triggered by answer code 1. It disables hangup, shows loading, reports the end as type 1 and
     * signals the peer with code 5. On failure it hides loading and finishes.
     */
    fun forceHangup(callTime: Int) {
        findViewById<FloatingActionButton>(R.id.btnHangup).isEnabled = false
        showLoading(false)
        mViewModel.stopCallAsync(userSig.orderid, callTime, 1,
                CallBack.Builder<CallEnd>(ForceHangupCallback(this, callTime), {
                    hideLoading()
                    finish()
                })
        )
        CallManager.hangup(userSig.obj_uid, callTime.toString(), 5)
    }


    /**
     * The back key is ignored; the screen closes only through the paths that call finish().
     */
    override fun onBackPressed() {
    }

    override fun onStatistics(statics: TRTCStatistics) {}

    override fun onUserAudioAvailable(userId: String, available: Boolean) {}

    var giftDialog: GiftDialog? = null
    /**
     * Gift entries shown in the side list, capped at three by both adding paths.
     */
    var gifArray = ArrayList<GifBean>()
    val soundPoolIds = IntArray(3)
    /**
     * Released once answered, on remote entry and in onDestroy.
     */
    val soundPool: SoundPool = SoundPool.Builder().build()
    /**
     * The shared parser is initialised with this activity when the instance is constructed.
     */
    val parser: SVGAParser = SVGAParser.shareParser().apply { init(this@TRTCVideoRoomActivity) }
    val sign: String = MD5.getStringMD5("noPassword" + UserUtil.getUid())
    /**
     * The last billing minute reported. The start value of -1 guarantees the first report in
     * onNetworkQuality goes out.
     */
    private var min = -1

    var btnSend = false

    companion object {
        private const val TAG = "TRTCVideoRoomActivity"

        // TRTC SDKAppID
        private const val SDK_APP_ID = 0

        const val KEY_USER_SIG = "user_sig"

        const val KEY_ROOM_ID = "roomId"

        const val IS_CALL = "isCall"

        const val KEY_VIDEO_FILE_PATH = "file_path"

        /**
         * Packs the room id, signature and caller flag into the extras that onCreate and
         * initEventAndData read.
         */
        @JvmStatic
        fun start(context: Context, roomID: Int, userSig: UserSig, isCall: Boolean) {
            val intent = Intent(context, TRTCVideoRoomActivity::class.java)
            intent.putExtra(KEY_ROOM_ID, roomID)
            intent.putExtra(KEY_USER_SIG, userSig)
            intent.putExtra(IS_CALL, isCall)
            // NEW_TASK allows launching from a non-activity Context. CLEAR_TOP clears activities
            // above an existing instance of this screen.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK.or(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(intent)
        }
    }
}
