/*
 * Hosts the main screen: a bottom navigation bar over four fragments, plus two floating buttons.
 * The four fragments are created only after a layout stub is inflated. One floating button counts
 * down to the user's first order, and the other rotates avatars for a quick greeting match.
 * initEventAndData runs startup: it sends a re-login, registers event-bus observers and schedules
 * one-time keep-alive work. initView builds the deferred UI, guarded by isInflate so the stub and
 * fragments are set up once per instance. dealPushResponse is the shared entry for pending video
 * calls, push extras, deep links and the post-login prompt; it is reached from initView, onResume
 * and onNewIntent, which all share the flags pageIndex, isInflate, isJump and isHangup.
 */
package com.quarolix.www.com.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewStub
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.work.BackoffPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import cn.jzvd.Jzvd

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FragmentUtils
import com.blankj.utilcode.util.NotificationUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.huawei.android.hms.agent.HMSAgent
import com.opensource.svgaplayer.SVGAImageView
import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.utils.IMFunc
import com.umeng.analytics.MobclickAgent
import com.quarolix.PreferInfo
import com.quarolix.base.BaseApplication
import com.quarolix.base.aop.hook.HookViewClickUtil
import com.quarolix.base.bean.home.SayHelloBean
import com.quarolix.base.bean.home.SendHelloBean
import com.quarolix.base.bean.order.OrderChangeBean
import com.quarolix.base.bean.order.OrderList
import com.quarolix.base.bean.trtc.UserSig
import com.quarolix.base.bean.user.InLogin
import com.quarolix.base.bus.LiveDataBus
import com.quarolix.base.glide.GlideUtils
import com.quarolix.base.immersion.ImmersionUtil
import com.quarolix.base.mv.base.BaseActivity
import com.quarolix.base.mv.mvvm.MvvmActivity
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.roomdata.XDatabase
import com.quarolix.base.thirdpush.ThirdPushTokenMgr
import com.quarolix.base.utils.AppCheckUpdateUtils
import com.quarolix.base.utils.DialogUtil
import com.quarolix.base.utils.JumpUtil
import com.quarolix.base.utils.UserUtil
import com.quarolix.base.utils.XUtils
import com.quarolix.base.utils.md5.MD5
import com.quarolix.base.widget.LPGift.LPAnimationManager
import com.quarolix.base.widget.guideview.GuideBuilder
import com.quarolix.find.ui.FindFragment
import com.quarolix.home.ui.HomeFragment
import com.quarolix.home.ui.activity.HelloFragment
import com.quarolix.message.tim.MessageFragment
import com.quarolix.trtc.TRTCVideoRoomActivity
import com.quarolix.user.ui.UserFragment
import com.quarolix.user.ui.activity.ProveActivity
import com.quarolix.www.com.R
import com.quarolix.www.com.ui.guide.BtnReleaseComponent
import com.quarolix.www.com.utils.KeepLiveWork
import com.quarolix.www.com.utils.TrtcReceive
import com.quarolix.www.com.viewmodel.MainViewModel
import com.quarolix.www.com.widght.MainOrderFloatView

import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmStatic
import kotlin.jvm.internal.Ref

import org.json.JSONObject

/**
 * mViewModel, used throughout, is the MainViewModel instance named by getViewModelClass.
 */
class MainActivity : MvvmActivity<MainViewModel>() {

    /**
     * Index into fragments: 0 home, 1 find, 2 message, 3 user, in the order initBottomView adds
     * them. The navigation listener compares against it so that reselecting the shown page does
     * nothing. It starts from the 'page' extra.
     */
    private var pageIndex: Int = 0
    /**
     * Taken from the 'action' extra; the value 1 makes initView open order creation, but only when
     * mySex is 1.
     */
    private var openAction: Int = 0
    /**
     * Loaded from the local user table in onResume and null when no row exists. Null falls into
     * the non-1 branches, so it is treated like any sex other than 1.
     */
    private var mySex: Int? = 0
    /**
     * True once the view stub has inflated; it is saved in onSaveInstanceState and restored in
     * onCreate. After inflation the stub leaves the hierarchy, so findViewById for it returns null
     * and a second inflate call would fail.
     */
    private var isInflate: Boolean = false

    /**
     * FragmentUtils.showHide addresses fragments by position in this list, so the add order in
     * initBottomView fixes what each pageIndex means.
     */
    val fragments: ArrayList<Fragment> = ArrayList()

    lateinit var userId: String

    /**
     * Seconds left on the greeting float. It is loaded from sayHelloBean.countdown or the send
     * response and lowered by one on each tick of the float.
     */
    var helloCountDown = 0

    /**
     * Ticks since the avatar last advanced; the index moves on every 10th tick.
     */
    private var helloHeadChangeCount = 0
    /**
     * Position in sayHelloBean.list of the avatar shown, wrapped back to 0 whenever it reaches the
     * list size.
     */
    private var helloHeadIndex = 0

    /**
     * Assigned in refalshHellFloat's callback. setHelloFloat, showHelloFragment and sendHello read
     * it and throw if it was never assigned.
     */
    lateinit var sayHelloBean: SayHelloBean

    /**
     * Set by the 'jumpOrder' extra equal to 1, by a handled deep link, by opening a video room and
     * by the login-prompt flow. While it is true, dealPushResponse skips the prompt and onResume
     * constructs AppCheckUpdateUtils.
     */
    var isJump = false
    /**
     * Checked and reset in the user-signature callback of dealPushResponse; when true there, a
     * cancelled-call dialog replaces opening the video room.
     */
    var isHangup = false

    /**
     * Read by dealPushResponse to choose the post-login screen or prompt; null skips every prompt.
     */
    var inLogin: InLogin? = null
    /**
     * Registered with observeForever, which is not bound to the lifecycle. It is therefore removed
     * by hand before replacement and in onDestroy.
     */
    var hangupObserver: Observer<Any>? = null

    override fun getLayout(): Int {
        return R.layout.activity_main
    }

    override fun getViewModelClass(): Class<MainViewModel> {
        return MainViewModel::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // setTheme only affects views inflated after it, so it and the immersion setup come before
        // super.onCreate.
        setTheme(R.style.AppTheme)
        //沉浸式设置
        ImmersionUtil.setImmersion(this, false)
        super.onCreate(savedInstanceState)
        // Restores the inflation flag; on a fresh start it stays false.
        if (savedInstanceState != null) {
            isInflate = savedInstanceState.getBoolean("isInflate", isInflate)
        }
    }
    private fun prepareThirdPushToken() {
        // 将第三方 push token 上报给 TIM，华为机型另外连接 HMS 获取 token
        ThirdPushTokenMgr.getInstance().setPushTokenToTIM()
        if (IMFunc.isBrandHuawei()) {
            HMSAgent.connect(this, HmsConnectHandler)
            HMSAgent.Push.getToken(HmsTokenHandler)
        }
    }

    /**
     * 处理登录弹窗
     */
    internal fun showLoginOption(inLogin: InLogin) {
        // Three button pairs are handled: both buttons ('1' with '2'), only the second ('' with
        // '2') and only the first ('1' with ''). Any other pair shows nothing; for example,
        // but_tag '1' with but_tagtwo '3' shows no dialog.
        if (inLogin.but_tag == "1" && inLogin.but_tagtwo == "2") {
            DialogUtil.showAlertDialog(
                this,
                "打个招呼吧",
                inLogin?.info,
                inLogin.but_txttwo,
                inLogin.but_txt,
                false,
                false,
                null,
                false,
                DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    // Positive opens video order auto-creation with the theme list's products,
                    // which are null if themes have not loaded. The -666 code switches to the
                    // message fragment.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        JumpUtil.jumpAutoCreateOrderActivity(
                            this,
                            mViewModel.themeList.value?.pro_list,
                            "video"
                        )
                    } else if (which == -666) {
                        // Setting isChecked does not fire the navigation listener, so pageIndex
                        // and the shown fragment are updated by hand. Fragment index 2 is paired
                        // with menu position 3.
                        pageIndex = 2
                        FragmentUtils.showHide(2, fragments)
                        val navView = findViewById<BottomNavigationView>(R.id.navView)
                        navView.menu.getItem(3).isChecked = true
                    }
                },
                null
            )
        } else if (inLogin.but_tag == "" && inLogin.but_tagtwo == "2") {
            // Only the second button: its text goes on the positive button and '取消' on the
            // negative one.
            DialogUtil.showAlertDialog(
                this,
                "打个招呼吧",
                inLogin?.info,
                inLogin.but_txttwo,
                "取消",
                false,
                false,
                null,
                false,
                DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        JumpUtil.jumpAutoCreateOrderActivity(
                            this,
                            mViewModel.themeList.value?.pro_list,
                            "video"
                        )
                    }
                },
                null
            )
        } else if (inLogin.but_tag == "1" && inLogin.but_tagtwo == "") {
            // Only the first button: positive shows fragment 2 and updates pageIndex but leaves
            // the navigation selection as it was.
            DialogUtil.showAlertDialog(
                this,
                "打个招呼吧",
                inLogin?.info,
                inLogin.but_txt,
                "取消",
                false,
                false,
                null,
                false,
                DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        pageIndex = 2
                        FragmentUtils.showHide(2, fragments)
                    }
                },
                null
            )
        }
    }

    override fun initEventAndData() {
        userId = UserUtil.getUid()
        // 'page' picks the starting fragment, though initView applies only the value 2.
        pageIndex = intent.getIntExtra("page", 0)
        openAction = intent.getIntExtra("action", 0)

        if (intent.getIntExtra("jumpOrder", 0) == 1) {
            isJump = true
        }

        PreferInfo.getInstance(this).loadPreferInfo()
        //bugly设置id
        Bugly.putUserData(this, "uid", userId)
        Bugly.setUserId(this, userId)

        // Runs before the login request, so the stub listener and the 'MainInit' observer exist
        // before any response arrives.
        initActivity()

        // A stored uid means an existing session, so an analytics login event is logged. A
        // re-login is then sent with device brand, model and OS release and handled by
        // LoginInfoHandler. Without a uid, the splash screen opens over this activity with no
        // animation, and this activity is not finished.
        if (!TextUtils.isEmpty(userId)) {
            val map = HashMap<String, String>()
            map["userid"] = userId
            MobclickAgent.onEvent(this, "__login", map)
            val model: MainViewModel = mViewModel
            model.reLogin(
                Build.BRAND,
                Build.MODEL,
                Build.VERSION.RELEASE,
                CallBack.Builder(LoginInfoHandler(this))
            )
        } else {
            val intent = Intent(this, SplashActivity::class.java)
            startActivity(intent)
            overridePendingTransition(0, 0)
        }

        //路由跳转
        LiveDataBus.get("jumpHome", String::class.java).observe(this,
            Observer<String> {
                // The payload is a JSON string with a 'type' key. 'call' needs 'param' (nickname)
                // and 'param1' (uid). 'home' closes every other activity and picks a tab from the
                // integer 'param'; for example, {"type":"home","param":2} selects messages, and
                // any unlisted number selects home. Bad JSON or missing keys throw and are dropped
                // silently, and unknown types do nothing.
                try {
                    val jsonObject = JSONObject(it)
                    val type = jsonObject.getString("type")
                    when (type) {
                        "call" -> {
                            toCall(jsonObject.getString("param"), jsonObject.getString("param1"))
                        }
                        "home" -> {
                            ActivityUtils.finishOtherActivities(this@MainActivity.javaClass)
                            val navView = findViewById<BottomNavigationView>(R.id.navView)
                            when (jsonObject.getInt("param")) {
                                // Setting selectedItemId fires the navigation listener, which
                                // performs the fragment switch.
                                1 -> navView.selectedItemId = R.id.navigation_find
                                2 -> navView.selectedItemId = R.id.navigation_message
                                3 -> navView.selectedItemId = R.id.navigation_user
                                else -> navView.selectedItemId = R.id.navigation_home
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            })

        // Created at startup with the application context rather than the activity.
        TrtcReceive.getInstance(applicationContext)

        // Work tagged from an earlier launch is cancelled, then a new one-time request is queued
        // under the same tag. A failed run retries with linear backoff from 5 seconds (5, 10, 15 s
        // and so on).
        WorkManager.getInstance().cancelAllWorkByTag("TAG_KEEP_WORK")//停止上次
        val oneTimeWorkRequest: OneTimeWorkRequest = OneTimeWorkRequest.Builder(KeepLiveWork::class.java)
            .setBackoffCriteria(BackoffPolicy.LINEAR, 5, TimeUnit.SECONDS)
            .addTag("TAG_KEEP_WORK")
            .build()
        WorkManager.getInstance().enqueue(oneTimeWorkRequest)

        prepareThirdPushToken()

        // Clears every notification the app has posted.
        NotificationUtils.cancelAll()

    }

    /**
     * Confirmation dialog with only a negative text given; for example, nickname X gives
     * '是否向X拨打视频电话？'. CallDialogClickListener receives the clicks along with the target uid.
     */
    private fun toCall(nickname: String, uid: String) {
        DialogUtil.showAlertDialog(
            this,
            "提示",
            "是否向$nickname"+"拨打视频电话？",
            null,
            "取消",
            false,
            false,
            null,
            false,
            CallDialogClickListener(this, uid),
            null
        )

    }

    /**
     * Clears the session, then opens the splash screen with 'startLogin' true and no transition;
     * this activity stays in the task.
     */
    internal fun jumpLogin() {
        UserUtil.logout()
        val i = Intent(this, SplashActivity::class.java)
        i.putExtra("startLogin", true)
        startActivity(i)
        overridePendingTransition(0, 0)
    }

    /**
     * Removes any earlier observer first, so repeated calls keep exactly one HangupObserver on
     * 'VideoHangup'.
     */
    private fun setHangupObserver() {
        hangupObserver?.let { LiveDataBus.get("VideoHangup").removeObserver(it) }
        hangupObserver = HangupObserver(this)
        hangupObserver?.let {
            LiveDataBus.get("VideoHangup").observeForever(
                it
            )
        }
    }

    /**
     * 懒加载页面
     */
    private fun initActivity() {
        // The listener only records that inflation happened; initView performs the inflate itself.
        findViewById<ViewStub>(R.id.viewStub)
            .setOnInflateListener { _, _ -> isInflate = true }
        // Bound to this activity's lifecycle, so it stops receiving once the activity is
        // destroyed.
        LiveDataBus.get("MainInit").observe(this, InitActivityObserver(this))
    }

    /**
     * Fetches the greeting list. A null or empty list hides the float and its avatar. A non-empty
     * list sets the float up only while it is hidden, so a visible float keeps its running
     * countdown and listeners.
     */
    private fun refalshHellFloat() {
        val model: MainViewModel = mViewModel
        model.getLoginSayHello(CallBack.Builder<SayHelloBean>({
            sayHelloBean = it
            if (sayHelloBean.list == null || sayHelloBean.list!!.isEmpty()) {
                findViewById<MainOrderFloatView>(R.id.floatHelloBtn).visibility = View.GONE
                findViewById<ImageView>(R.id.floatHelloHead1).visibility = View.GONE
            } else {
                if (findViewById<MainOrderFloatView>(R.id.floatHelloBtn).visibility == View.GONE) {
                    setHelloFloat()
                }
            }
        }))
    }

    /**
     * 打招呼悬浮球
     */
    internal fun setHelloFloat() {
        helloCountDown = sayHelloBean.countdown
        // Positions are integer percentages of screen size: the button sits at 58% of width and
        // 88% of app height, the avatar at 59% of width. For example, 1080 x 2340 gives 626, 2059
        // for the button and 637 for the avatar.
        val space = ScreenUtils.getScreenWidth()
        val height = ScreenUtils.getAppScreenHeight()
        findViewById<MainOrderFloatView>(R.id.floatHelloBtn).setSite(space * 58 / 100, height * 88 / 100)
        // Placeholder text that the first tick overwrites.
        findViewById<MainOrderFloatView>(R.id.floatHelloBtn).setText("05:11\n快速匹配")
        findViewById<MainOrderFloatView>(R.id.floatHelloBtn).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.floatHelloHead1).visibility = View.VISIBLE
        //头像
        findViewById<MainOrderFloatView>(R.id.floatHelloBtn)
            .addView(
                findViewById<ImageView>(R.id.floatHelloHead1),
                space * 59 / 100,
                height * 88 / 100
            )

        findViewById<MainOrderFloatView>(R.id.floatHelloBtn).scaleX = 0.90f
        findViewById<MainOrderFloatView>(R.id.floatHelloBtn).scaleY = 0.90f
        findViewById<ImageView>(R.id.floatHelloHead1).scaleX = 0.80f
        findViewById<ImageView>(R.id.floatHelloHead1).scaleY = 0.80f

        //唤起fragment
        if (sayHelloBean!!.is_alert == 0) {
            showHelloFragment()
        }

        findViewById<MainOrderFloatView>(R.id.floatHelloBtn).setOnClickListener(
            HelloFloatClickListener(
                this
            )
        )

        findViewById<MainOrderFloatView>(R.id.floatHelloBtn).onChronometerTickListener =
            Chronometer.OnChronometerTickListener { chronometer ->
                if (helloCountDown > 0) {
                    helloCountDown -= 1
                    val m = helloCountDown / 60
                    val s = helloCountDown % 60
                    findViewById<MainOrderFloatView>(R.id.floatHelloBtn)
                        .setText("       $m:$s\n           快速匹配")
                } else {
                    findViewById<MainOrderFloatView>(R.id.floatHelloBtn).setText("         一秒找到快乐\n            快速匹配")
                }

                // Avatar rotation: every tick reloads the current entry, and every 10th tick
                // advances the index, wrapping at the list size. With 3 entries, ticks 1-10 show
                // entry 0, ticks 11-20 show entry 1, then 2, then 0 again. The wrap check before
                // reading covers a list that got shorter when refalshHellFloat replaced
                // sayHelloBean.
                val list = sayHelloBean.list?.size ?: 0
                if (list > 0) {
                    if (helloHeadIndex >= list) {
                        helloHeadIndex = 0
                    }
                    //头像轮换
                    val helloPlayBean = sayHelloBean.list?.get(helloHeadIndex)
                    if (helloPlayBean != null) {
                        GlideUtils.loadHead(findViewById<ImageView>(R.id.floatHelloHead1), helloPlayBean.uid, helloPlayBean.header_version, false, true)
                    }
                    helloHeadChangeCount += 1
                    if (helloHeadChangeCount == 10) {
                        helloHeadChangeCount = 0
                        val helloPlayBean = sayHelloBean.list?.get(helloHeadIndex)
                        if (helloPlayBean != null) {
                            GlideUtils.loadHead(findViewById<ImageView>(R.id.floatHelloHead1), helloPlayBean.uid, helloPlayBean.header_version, false, true)
                        }
                        
                        helloHeadIndex += 1
                        if (helloHeadIndex >= list) {
                            helloHeadIndex = 0
                        }
                    }

                }

            }
        // The tick listener is assigned before starting, so the first tick is already handled.
        findViewById<MainOrderFloatView>(R.id.floatHelloBtn).start()

    }

    internal fun showHelloFragment() {
        // Resets the countdown from the bean before showing the dialog. The cached user detail
        // passed along may be null. Callback type 20 opens ProveActivity with 1, type 21 with 0,
        // and any other type sends greetings to everyone listed.
        helloCountDown = sayHelloBean.countdown
        HelloFragment.newInstance(sayHelloBean, mViewModel?.userDetail?.value)
            .setOnClickListener({ type ->
                when (type) {
                    20 -> {
                        ProveActivity.start(this, 1)
                    }
                    21 -> {
                        ProveActivity.start(this, 0)
                    }
                    else -> {
                        sendHello()
                    }
                }
            }).show(supportFragmentManager)
    }

    private fun sendHello() {
        // Joins the uids with '-'; for example, a, b, c give 'a-b-c'. A null list sends an empty
        // string. The response's countdown then replaces the local one.
        var uids = ""
        if (sayHelloBean.list?.size != null) {
            for (i in 0 until (sayHelloBean.list?.size ?: 0)) {
                uids += sayHelloBean.list?.get(i)?.uid
                if (i != (sayHelloBean.list?.size ?: 0) - 1) {
                    uids += "-"
                }
            }
        }
        mViewModel.sendSayHello(uids, CallBack.Builder<SendHelloBean>({

            helloCountDown = it.countdown
            ToastUtils.showLong("信息已发送成功")
        }))
    }

    internal fun setOrderFloat(orderList: OrderList) {

        // Only the first order is used. orderList.orderList must be null or non-empty, because
        // get(0) on an empty list throws.
        val orderInfo = orderList.orderList?.get(0)

        if (orderInfo != null) {

            // Stops any running timer before the new state is applied.
            findViewById<MainOrderFloatView>(R.id.floatBtn).stop()
            // Unless right_pay is 1, status 4 reaches the final 0 branch below. The count is then
            // negative, so '待评价' stays as the text.
            if (orderInfo.status == 4) {
                findViewById<MainOrderFloatView>(R.id.floatBtn).setText("待评价")
            }
            val currentTime = System.currentTimeMillis()
            // A status-2 order whose end_time is before now shows '待完成' and returns without a
            // timer.
            if (orderInfo.status == 2) {
                if (currentTime > orderInfo.end_time) {
                    findViewById<MainOrderFloatView>(R.id.floatBtn).setText("待完成")
                    findViewById<MainOrderFloatView>(R.id.floatBtn).visibility = View.VISIBLE
                    return
                }
            }
            // Picks the target time. right_pay 1 uses pay_out_time. Status 1 without out_time 1
            // uses created_at plus the list's out_date. Both of these are multiplied by 1000
            // before the millisecond comparison. Status 2 takes end_time once start_time has
            // passed, else start_time. Anything else gives 0.
            val seconds = if (orderInfo.right_pay == 1) {
                orderInfo.pay_out_time * 1000
            } else if (orderInfo.status == 1 && orderInfo.out_time != 1) {
                (orderInfo.created_at + orderList.out_date) * 1000
            } else if (orderInfo.status == 2) {
                if(currentTime > orderInfo.start_time){
                    orderInfo.end_time
                }else{
                    orderInfo.start_time
                }
            } else {
                0L
            }
            // The LongRef is handed to OrderCountdownListener, so the listener and this method
            // share one mutable count of seconds.
            val chronometerCount = Ref.LongRef()
            chronometerCount.element = (seconds - currentTime) / 1000
            // Bands by whole hours left: over 95 shows four days, 72-95 three, 48-71 two, 24-47
            // one, and under 24 a live timer starts. For example, 180000 s is 50 hours and shows
            // '两天后'. A count of zero or less just shows the float with its current text.
            if (chronometerCount.element > 0) {
                val leftHour = chronometerCount.element / 3600
                //显示小时
                if (leftHour > 95) {
                    findViewById<MainOrderFloatView>(R.id.floatBtn).setText("四天后")
                } else if (leftHour > 71) {
                    findViewById<MainOrderFloatView>(R.id.floatBtn).setText("三天后")
                } else if (leftHour > 47) {
                    findViewById<MainOrderFloatView>(R.id.floatBtn).setText("两天后")
                } else if (leftHour > 23) {
                    findViewById<MainOrderFloatView>(R.id.floatBtn).setText("一天后")
                } else {
                    //显示定时器
                    findViewById<MainOrderFloatView>(R.id.floatBtn)
                        .setOnChronometerTickListener(
                            OrderCountdownListener(
                                chronometerCount,
                                this,
                                orderList
                            )
                        )
                    findViewById<MainOrderFloatView>(R.id.floatBtn).start()
                }
            }
            findViewById<MainOrderFloatView>(R.id.floatBtn).visibility = View.VISIBLE
        }
    }

    public override fun onResume() {
        super.onResume()

        // Re-read on every resume, so a login or logout done on another screen is picked up.
        userId = UserUtil.getUid()
        if (!TextUtils.isEmpty(userId)) {
            mViewModel.getOrderList()

            // Each location fix is stored on the application and sent with its city and
            // 'latitude,longitude', for example '31.2,121.4'.
            BaseApplication.instance.StartLocation(object : AMapLocationListener {
                override fun onLocationChanged(location: AMapLocation) {
                    BaseApplication.locationArea = location
                    mViewModel.locationAsync(
                        location.city,
                        location.latitude.toString() + "," + location.longitude.toString()
                    )
                }
            })

            // Null when the database or user row is missing. The ?. on btnRelease matters because
            // the stub may not have been inflated yet.
            mySex = XDatabase.getAppDataBase(this)?.userDao()?.one()?.sex
            findViewById<ImageView>(R.id.btnRelease)?.isSelected = mySex == 2

            // With a null intent, only a pending background call can be handled; the push-extra
            // and login-prompt branch needs an intent.
            dealPushResponse(null)
            mViewModel?.getMyUserDetail()
        }

        Beta.checkUpgrade(false, false)

        // The instance is constructed for its side effect and not stored.
        if (isJump) {
            AppCheckUpdateUtils(this as BaseActivity)
        }

    }

    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)
        // Stores the flag that onCreate reads back.
        outState.putBoolean("isInflate", isInflate)
    }

    internal fun initView() {
        // Handles the launch intent before the stub is inflated.
        dealPushResponse(intent)

        // Everything inside runs once per instance; the observers registered here are bound to
        // this activity's lifecycle.
        if (!isInflate) {
            findViewById<ViewStub>(R.id.viewStub).inflate()
            initBottomView()

            LiveDataBus.get("refresh").observe(this, Observer<Any> {
                mViewModel.getThemeList_2()
            })

            LiveDataBus.get("newOrder", OrderChangeBean::class.java)
                .observe(this, Observer<OrderChangeBean> {

                    // 'created' or 'orderCenter' events swap the float to the new-order background
                    // for mySex 1, or reveal the animated badge for other values. 'changed' from
                    // status 1 to 2 or 2 to 3 also swaps the background, and 'newOrderRead' below
                    // restores the plain one.
                    if (it.action == "created" || it.action == "orderCenter") {
                        if (mySex == 1) {
                            findViewById<MainOrderFloatView>(R.id.floatBtn)
                                ?.setBackgroundResource(R.drawable.app_order_float_n)
                        } else {
                            findViewById<SVGAImageView>(R.id.iv_new)?.visibility = View.VISIBLE
                        }
                    } else if (it.action == "changed") {
                        if (it.from_status == "1" && it.to_status == "2") {
                            findViewById<MainOrderFloatView>(R.id.floatBtn)
                                ?.setBackgroundResource(R.drawable.app_order_float_n)
                        } else if (it.from_status == "2" && it.to_status == "3") {
                            findViewById<MainOrderFloatView>(R.id.floatBtn)
                                ?.setBackgroundResource(R.drawable.app_order_float_n)
                        }
                    }
                })

            LiveDataBus.get("newOrderRead").observe(this, Observer<Any> {
                findViewById<MainOrderFloatView>(R.id.floatBtn)
                    ?.setBackgroundResource(R.drawable.app_order_float)
            })

            findViewById<ImageView>(R.id.btnRelease)?.isSelected = mySex == 2
            // Clears the call marker and hides the badge. Then mySex 1 creates an order and any
            // other value opens the order list.
            findViewById<ImageView>(R.id.btnRelease).setOnClickListener {
                BaseApplication.inTheCall = ""
                findViewById<SVGAImageView>(R.id.iv_new)?.visibility = View.GONE
                if (mySex == 1) {
                    JumpUtil.jumpCreateOrderActivity(
                        this,
                        mViewModel.themeList.value?.pro_list
                    )
                } else {
                    JumpUtil.jumpOrderMainListActivity(-4, null, 1)
                }
            }
            // The hook wraps the listener set just above; the button exists once the stub is inflated.
            window?.decorView?.post {
                HookViewClickUtil.hookView(findViewById<ImageView>(R.id.btnRelease))
            }

            // Gift animations use the red-bag container and are released in onDestroy.
            LPAnimationManager.init(this)
            LPAnimationManager.addGiftContainer(findViewById<LinearLayout>(R.id.redBagLayout))

        }

        // Posted so the target button has been laid out when the guide is shown.
        findViewById<ImageView>(R.id.btnRelease).post {
            showGuideView()
        }

        // isBottomHide is captured by the observer and lives as long as it. A true event animates
        // the bar down by its height and the button by its height plus 30 px, but only after a
        // false event has set the flag. A false event returns both to 0. So the first true event
        // after startup leaves them in place.
        val mBottomNavigationViewTranslation = 0f
        var isBottomHide = false
        LiveDataBus.get("HomeListScroll", Boolean::class.java).observe(this, Observer<Boolean> {
            if (it) {
                if (isBottomHide) {
                    isBottomHide = false
                    findViewById<BottomNavigationView>(R.id.navView).animate()
                        .translationY(mBottomNavigationViewTranslation + findViewById<BottomNavigationView>(R.id.navView).height)
                    findViewById<ImageView>(R.id.btnRelease).animate()
                        .translationY(mBottomNavigationViewTranslation + findViewById<ImageView>(R.id.btnRelease).height + 30)
                }
            } else {
                if (!isBottomHide) {
                    isBottomHide = true
                    findViewById<BottomNavigationView>(R.id.navView).animate()
                        .translationY(mBottomNavigationViewTranslation)
                    findViewById<ImageView>(R.id.btnRelease).animate()
                        .translationY(mBottomNavigationViewTranslation)
                }
            }
        })

        // A starting page of 2 is applied by hand, because isChecked does not fire the navigation
        // listener.
        if (pageIndex == 2) {
            FragmentUtils.showHide(2, fragments)
            val navView = findViewById<BottomNavigationView>(R.id.navView)
            navView.menu.getItem(3).isChecked = true
        }

        // The theme list may still be unloaded here, in which case null products are passed.
        if (openAction == 1) {
            if (mySex == 1) {
                JumpUtil.jumpCreateOrderActivity(
                    this,
                    mViewModel.themeList.value?.pro_list
                )
            }
        }

    }

    private fun initBottomView() {

        fragments.add(HomeFragment())//home
        fragments.add(FindFragment())//find
        fragments.add(MessageFragment())//message
        fragments.add(UserFragment())//user

        // Adds all four fragments to the container and shows index 0.
        FragmentUtils.add(
            supportFragmentManager,
            fragments,
            R.id.nav_main_fragment,
            0
        )

        findViewById<ProgressBar>(R.id.loading_progress).visibility = View.INVISIBLE
        findViewById<BottomNavigationView>(R.id.navView).let {
            // A null tint keeps the menu icons' own colours.
            it.itemIconTintList = null
            it.setOnNavigationItemSelectedListener(object :
                BottomNavigationView.OnNavigationItemSelectedListener {
                override fun onNavigationItemSelected(item: MenuItem): Boolean {
                    // Every tap stops all video players, clears the call marker and checks for
                    // upgrades before switching. Reselecting the current page does nothing
                    // further.
                    Jzvd.releaseAllVideos()
                    BaseApplication.inTheCall = null
                    Beta.checkUpgrade(false, false)
                    when (item.itemId) {
                        R.id.navigation_home -> {
                            if (pageIndex != 0) {
                                pageIndex = 0
                                FragmentUtils.showHide(pageIndex, fragments)
                                item.icon
                                refalshHellFloat()
                            }
                        }

                        R.id.navigation_find -> {
                            if (pageIndex != 1) {
                                pageIndex = 1
                                FragmentUtils.showHide(pageIndex, fragments)
                                refalshHellFloat()
                            }
                        }

                        // The middle item only forwards a click to btnRelease; the false return
                        // below keeps it from showing as selected.
                        R.id.navigation_null -> {
                            findViewById<ImageView>(R.id.btnRelease).performClick()
                        }

                        R.id.navigation_message -> {
                            if (pageIndex != 2) {
                                pageIndex = 2
                                FragmentUtils.showHide(pageIndex, fragments)
                                refalshHellFloat()
                                val messageFragment =
                                    fragments[pageIndex] as MessageFragment
                            }
                        }

                        R.id.navigation_user -> {
                            if (pageIndex != 3) {
                                pageIndex = 3
                                FragmentUtils.showHide(pageIndex, fragments)
                                refalshHellFloat()
                            }
                        }
                    }
                    return item.itemId != R.id.navigation_null
                }


            })
        }

        // The posted number is ignored and the unread total is summed over all conversations; for
        // example, 3 and 2 unread show 5. A total of zero removes the badge.
        LiveDataBus.get("MessageCount", Int::class.java).observe(this,
            Observer<Int> {

                val unread = TIMManager.getInstance().conversationList.sumBy { conversation ->
                    conversation.unreadMessageNum.toInt()
                }
                if (unread > 0) {
                    val badge = findViewById<BottomNavigationView>(R.id.navView).getOrCreateBadge(R.id.navigation_message)
                    badge.number = unread
                    badge.badgeTextColor = Color.parseColor("#ffffff")
                    badge.verticalOffset = 10
                    badge.horizontalOffset = -15
                } else {
                    findViewById<BottomNavigationView>(R.id.navView).removeBadge(R.id.navigation_message)
                }

            })
    }

    private fun showGuideView() {
        // Shown only while the 'guideMain' flag in the 'base' preferences is false. This method
        // never sets the flag, and the guide is not dismissed automatically.
        if (!SPUtils.getInstance("base").getBoolean("guideMain", false)) {
            GuideBuilder().setTargetView(findViewById<ImageView>(R.id.btnRelease))
                .setAlpha(200)
                .setHighTargetGraphStyle(1)
                .setHighTargetPadding(10)
                .setAutoDismiss(false)
                .setOnVisibilityChangedListener(GuideShownCallback())
                .addComponent(BtnReleaseComponent())
                .createGuide().show(this)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return the new intent, whose extras are then
        // handled as at launch.
        this.setIntent(intent)
        dealPushResponse(intent)
    }

    @Synchronized
    private fun dealPushResponse(intent: Intent?) {
        // callType '1' is taken as a pending call: the hangup observer is installed and a user
        // signature is requested. The room then opens with the order id parsed as Int, and a
        // non-numeric id throws. If isHangup was set by the time the response arrives, a dialog
        // shows instead. callType '2' only shows that dialog and clears the pending call.
        if (TrtcReceive.getBackgroundVideo() != null) {
            if (TrtcReceive.getBackgroundVideo()?.callType == "1") {
                TrtcReceive.getBackgroundVideo()?.let { video ->
                    // Taken at once: onNewIntent and then onResume get here when the notification brings the app back.
                    TrtcReceive.setBackgroundVideo(null)
                    setHangupObserver()
                    mViewModel.getUserSigAsync(
                        video.fromUserId?:"",
                        video.orderId?:"",
                        CallBack.Builder<UserSig>({
                        if (isHangup) {
                            isHangup = false
                            DialogUtil.showAlertDialog(this, "提示", "对方已经取消了视频通话，下次动作搞快点哦")
                        } else {
                            video.orderId?.let { it1 ->
                                TRTCVideoRoomActivity.start(
                                    this,
                                    it1.toInt(),
                                    it,
                                    false
                                )
                            }
                            isJump = true
                        }
                        TrtcReceive.setBackgroundVideo(
                            null
                        )
                    }, DealPushResponseCallback()),
                        MD5.getStringMD5("noPassword" + UserUtil.getUid())
                    )
                }
            } else if (TrtcReceive.getBackgroundVideo()?.callType == "2") {
                DialogUtil.showAlertDialog(this, "提示", "对方已经取消了视频通话，下次动作搞快点哦")
                TrtcReceive.setBackgroundVideo(null)
            }
        } else if (intent != null) {
            if (intent?.extras?.getString("_push_msgid") != null) {
                window.decorView.post(Runnable {
                    findViewById<BottomNavigationView>(R.id.navView).selectedItemId = R.id.navigation_message
                })
            }
            if (intent?.extras?.get("conversationID") != null) {
                window.decorView.postDelayed(ChatJumpRunnable(intent?.extras!!), 500)
            }

            // The deep-link URI's 'data' parameter and then a 'dealUrlJump' extra are each passed
            // to XUtils.dealUrlJump; when both exist, the later result overwrites isJump.
            intent?.data?.let {
                isJump = XUtils.dealUrlJump(this, it.getQueryParameter("data"))
            }

            intent?.getStringExtra("dealUrlJump")?.let {
                isJump = XUtils.dealUrlJump(this, it)
            }

            // Without a handled jump, the login result decides. is_go_order 1 shows the prompt
            // when but_tag is '1' or but_tagtwo is '2', otherwise it opens order list 2. A sex-2
            // user with isneworder 1 opens order list 2. Any other case shows the prompt if one
            // exists and runs the update check. Setting isJump afterwards makes later calls skip
            // this block.
            if (!isJump) {
                if (inLogin != null && inLogin?.is_go_order == 1) {
                    if (inLogin?.but_tag == "1" || inLogin?.but_tagtwo == "2") {
                        if (inLogin != null) {
                            showLoginOption(inLogin!!)
                        }
                    } else {
                        JumpUtil.jumpOrderMainListActivity(2)
                    }
                } else if (inLogin != null && inLogin?.sex == 2 && inLogin?.isneworder == 1) {
                    JumpUtil.jumpOrderMainListActivity(2)
                } else {
                    //处理登录弹窗
                    if (inLogin != null) {
                        showLoginOption(inLogin!!)
                    }
                    AppCheckUpdateUtils(this)
                }
                isJump = true
            } else {
                AppCheckUpdateUtils(this)
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // The forever observer must be removed by hand, or it would outlive the activity.
        hangupObserver?.let { LiveDataBus.get("VideoHangup").removeObserver(it) }
        hangupObserver = null
        LPAnimationManager.release()
    }

    override fun onBackPressed() {
        // Tag 1 marks a press within the last second. The first press shows a toast and resets the
        // tag to 2 after 1000 ms; a second press inside that window moves the task back. Passing
        // !isTaskRoot lets the move happen whether or not this activity is the task root.
        if (findViewById<MainOrderFloatView>(R.id.floatBtn).tag != 1) {
            findViewById<MainOrderFloatView>(R.id.floatBtn).tag = 1
            findViewById<MainOrderFloatView>(R.id.floatBtn).postDelayed({
                findViewById<MainOrderFloatView>(R.id.floatBtn).tag = 2
            }, 1000)
            ToastUtils.showShort("再按就退出了")
        } else {
            findViewById<MainOrderFloatView>(R.id.floatBtn).tag = 2
            moveTaskToBack(!isTaskRoot)
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context?) = context?.let {
            val intent = Intent(it, MainActivity::class.java)
            intent.putExtra("Splash", false)
            it.startActivity(intent)
        }
    }

}
