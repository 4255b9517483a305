/*
 * Listens for instant-messaging events from the TUIKit chat layer and turns them into call
 * handling, local notifications, in-app dialogs and LiveDataBus events. A single instance comes
 * from the companion's getInstance(context). Its init block registers it as an IMEventListener,
 * and onStopped unregisters it and cancels its coroutine Job. onNewMessages routes each C2C
 * message. Custom call messages (msgType 1) update the pending call held in offLineVideo
 * (instance) or backgroundVideo (companion) and post hangup, reject or busy events, and everything
 * else goes to showSysMsgNotification. An incoming call schedules handleCall one second later,
 * which requests a user signature on the main-dispatcher scope and then opens the video room.
 */
package com.quarolix.www.com.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.tencent.imsdk.TIMConversation
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMCustomElem
import com.tencent.imsdk.TIMFaceElem
import com.tencent.imsdk.TIMFileElem
import com.tencent.imsdk.TIMImageElem
import com.tencent.imsdk.TIMLocationElem
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMSoundElem
import com.tencent.imsdk.TIMTextElem
import com.tencent.imsdk.TIMVideoElem
import com.tencent.qcloud.tim.uikit.TUIKit
import com.tencent.qcloud.tim.uikit.base.IMEventListener
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil
import com.quarolix.PreferInfo
import com.quarolix.base.BaseApplication
import com.quarolix.base.Constans
import com.quarolix.base.api.TrtcService
import com.quarolix.base.bean.message.RedBagMessage
import com.quarolix.base.bean.message.TimBaseMessage
import com.quarolix.base.bean.message.TimCallMessage
import com.quarolix.base.bean.message.TimOrderMessage
import com.quarolix.base.bean.order.OrderChangeBean
import com.quarolix.base.bean.trtc.OffLineVideo
import com.quarolix.base.bean.trtc.UserSig
import com.quarolix.base.bus.LiveDataBus
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.net.http.HttpManager
import com.quarolix.base.net.http.utils.HttpUtil
import com.quarolix.base.ui.dialog.ComToastDialog
import com.quarolix.base.utils.JumpUtil
import com.quarolix.base.utils.UserUtil
import com.quarolix.base.utils.md5.MD5
import com.quarolix.base.utils.showAlertDialog
import com.quarolix.base.widget.LPGift.LPAnimationManager
import com.quarolix.message.tim.TimChatActivity
import com.quarolix.message.ui.activity.DiyMessageListActivity
import com.quarolix.message.ui.activity.VisitorsActivity
import com.quarolix.trtc.CallManager
import com.quarolix.trtc.TRTCVideoRoomActivity
import com.quarolix.www.com.R
import com.quarolix.www.com.ui.MainActivity
import com.quarolix.www.com.ui.dialog.OnlineDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONObject
import kotlin.coroutines.CoroutineContext

/**
 * The constructor is private, so instances come only from getInstance(context). The class is its
 * own CoroutineScope, so getUserSigAsync launches on the Job declared below. The held Context
 * builds every notification and Intent here.
 */
class TrtcReceive private constructor(private val context: Context) : IMEventListener(), CoroutineScope {

    /**
     * Holds a call that rings while the app is in the foreground. It is set by an action-0 call
     * message and read, started and cleared by handleCall. Hangup, reject, busy and unknown
     * actions also clear it.
     */
    private var offLineVideo: OffLineVideo? = null

    /**
     * Stays true while the customer-service alert dialog is showing, so a later message from a
     * sender containing "kefu" does not open a second dialog. The dialog's click listener resets
     * it.
     */
    private var tipsShow = false

    /**
     * Gives a lower bound in seconds, compared against timMessage.timestamp(). A "nos" == 1
     * message stamped earlier shows no sound and no OnlineDialog. The code here only reads it, so
     * the default 0 lets every such message through.
     */
    var nextShowTime: Long = 0

    /**
     * Only C2C conversations are handled; other conversation types are skipped without a
     * notification.
     */
    override fun onNewMessages(msgs: MutableList<TIMMessage>?) {
        // A null or empty batch returns before MessageCount is posted at the end, so observers
        // only refresh for real batches.
        if (msgs.isNullOrEmpty()) return
        for (msg in msgs) {
            val conversation = msg.conversation
            val conversationType = conversation.type
            if (conversationType == TIMConversationType.C2C) {
                // Converts the SDK message into TUIKit MessageInfo objects. A null result skips
                // the message entirely.
                val msgList = MessageInfoUtil.TIMMessage2MessageInfo(msg, false)
                if (msgList != null) {
                    for (messageInfo in msgList) {
                        // 128: custom message
                        if (messageInfo.msgType == 128) {
                            // Parses the payload only to read the shared msgType field. A null
                            // result, such as an unparsable payload, drops the element with no
                            // notification.
                            val customMsg = TimBaseMessage.convert2CustomMessage(messageInfo.element)
                            if (customMsg != null) {
                                when (customMsg.msgType) {
                                    // Type 1 is a call signal. The same element is parsed again as
                                    // a TimCallMessage to read action, orderId and roomId.
                                    1 -> {
                                        val timCallMessage = TimCallMessage.convert2CustomMessage(messageInfo.element)
                                        when (timCallMessage?.action) {
                                            // Action 0 is an incoming call. When
                                            // BaseApplication.inTheCall holds a non-empty id, a
                                            // call is already in progress, so the caller gets a
                                            // busy reply through CallManager and nothing is
                                            // stored.
                                            0 -> {
                                                if (!BaseApplication.inTheCall.isNullOrEmpty()) {
                                                    CallManager.busy(messageInfo.fromUser)
                                                    offLineVideo = null
                                                } else {
                                                    // Handler() binds to the looper of the thread
                                                    // running onNewMessages. handleCall acts only if
                                                    // offLineVideo is still set one second later, so a
                                                    // hangup arriving within that second stops the call
                                                    // from opening.
                                                    Handler().postDelayed({
                                                        handleCall()
                                                    }, 1000)
                                                    if (!AppUtils.isAppForeground()) {
                                                        // In the background the ringing notification is
                                                        // shown and the call goes only into the companion's
                                                        // backgroundVideo, which getBackgroundVideo exposes.
                                                        // The delayed handleCall therefore starts nothing
                                                        // for this message. roomId passes through
                                                        // toString(), so a null roomId becomes the text
                                                        // "null".
                                                        showCallNotification(msg)
                                                        backgroundVideo = OffLineVideo(timCallMessage?.orderId, timCallMessage?.roomId.toString(), messageInfo.fromUser, "1")
                                                    } else {
                                                        offLineVideo = OffLineVideo(timCallMessage?.orderId, timCallMessage?.roomId.toString(), messageInfo.fromUser, "1")
                                                    }
                                                }
                                            }
                                            // Action 1 removes the ringing notification and drops
                                            // the foreground call. It keeps the background call
                                            // but sets its callType to "2". It then tells
                                            // VideoHangup observers which user ended the call.
                                            1 -> {
                                                hideNotification()
                                                backgroundVideo?.callType = "2"
                                                offLineVideo = null
                                                LiveDataBus.get("VideoHangup", String::class.java).post(messageInfo.fromUser)
                                            }
                                            // Action 2 clears both stored calls and posts
                                            // callReject in addition to VideoHangup. Action 3
                                            // below does the same without callReject.
                                            2 -> {
                                                hideNotification()
                                                this.offLineVideo = null
                                                TrtcReceive.backgroundVideo = null
                                                LiveDataBus.get("VideoHangup", String::class.java).post(messageInfo.fromUser)
                                                LiveDataBus.get("callReject", String::class.java).post(messageInfo.fromUser)
                                            }
                                            3 -> {
                                                hideNotification()
                                                this.offLineVideo = null
                                                TrtcReceive.backgroundVideo = null
                                                LiveDataBus.get("VideoHangup", String::class.java).post(messageInfo.fromUser)
                                            }
                                            // Action 6 clears both calls and posts 3 on VideoBusy.
                                            // Unlike actions 1 to 3, it leaves any call
                                            // notification in place.
                                            6 -> {
                                                this.offLineVideo = null
                                                TrtcReceive.backgroundVideo = null
                                                LiveDataBus.get("VideoBusy").post(3)
                                            }
                                            else -> {
                                                // Any other action, including null when the call
                                                // payload fails to parse, simply forgets both stored
                                                // calls.
                                                this.offLineVideo = null
                                                TrtcReceive.backgroundVideo = null
                                            }
                                        }
                                    }
                                    // Type 4 and every other custom type take the general
                                    // notification path.
                                    4 -> {
                                        showSysMsgNotification(msg)
                                    }
                                    else -> {
                                        showSysMsgNotification(msg)
                                    }
                                }
                            }
                        } else {
                            // Non-custom content also goes here. showSysMsgNotification runs once
                            // per MessageInfo, so a message converted into several infos is
                            // processed several times.
                            showSysMsgNotification(msg)
                        }
                    }
                }
            }
        }
        // Posts 0 on MessageCount after every non-empty batch, even when no message matched, so
        // observers recount their unread messages.
        LiveDataBus.get("MessageCount", Int::class.java).post(0)
    }

    /**
     * 显示来电提醒
     */
    private fun showCallNotification(timMessage: TIMMessage) {
        // Builds the ringing call notification under the fixed id 666. On devices below O,
        // hideNotification cancels that id.
        val myManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        var mBuilder: NotificationCompat.Builder
        val CHANNEL_ID = "视频通话"
        // From Android O the channel supplies sound, lights and lock-screen visibility. Creating a
        // channel whose id already exists does not change its sound. hideNotification deletes this
        // channel, so the next call recreates it with these settings. Below O, the builder's own
        // sound, vibration and defaults apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, CHANNEL_ID,
                    NotificationManager.IMPORTANCE_DEFAULT)
            channel.enableLights(true)
            channel.lightColor = Color.RED
            channel.setShowBadge(true) //是否显示角标
            val sound = Uri.parse("android.resource://" + context.packageName
                    + "/" + R.raw.onlive)
            channel.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT)
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC // 设置在锁屏界面上显示这条通知
            myManager.createNotificationChannel(channel)
            mBuilder = NotificationCompat.Builder(context, CHANNEL_ID)

        } else {
            mBuilder = NotificationCompat.Builder(context, CHANNEL_ID)
        }
        // Tapping opens MainActivity. SINGLE_TOP plus CLEAR_TOP reuses a running MainActivity and
        // removes the activities above it, instead of stacking a new copy.
        val intent = Intent(context, MainActivity::class.java)
        val flags7 = Intent.FLAG_ACTIVITY_SINGLE_TOP or //使位于目标task栈顶的activity接受该intent, 否则会重新创建该activity的实例。
                Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.flags = flags7
        // Uses request code 0 with FLAG_CANCEL_CURRENT, so each new call notification replaces the
        // previous PendingIntent for MainActivity.
        val morningPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
        val builder = mBuilder.setContentTitle(timMessage.senderNickname)//设置通知栏标题
                .setContentText("向你发起视频电话请求") //设置通知栏显示内容
                .setContentIntent(morningPendingIntent) .setNumber(1) //设置通知集合的数量
                .setTicker("收到视频通话") //通知首次出现在通知栏，带上升动画效果的
                .setWhen(System.currentTimeMillis()) //通知产生的时间，会在通知信息里显示，一般是系统获取到的时间
                .setDefaults(Notification.DEFAULT_LIGHTS) //向通知添加声音、闪灯和振动效果的某种组合(各种环境)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setSound(Uri.parse("android.resource://" + context.packageName + "/" + R.raw.onlive))
                .setVibrate(longArrayOf(0, 500, 1000))
                .setSmallIcon(R.mipmap.ic_launcher)
        val notification = builder.build()
        // FLAG_INSISTENT makes the sound repeat until the notification is cancelled, which
        // hideNotification does when the caller ends the call.
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL or Notification.FLAG_INSISTENT //点击后自动取消
        // Because the id is fixed, a new incoming call replaces an earlier call notification
        // rather than adding a second one.
        myManager.notify(666, notification)
    }

    /**
     * 显示其他消息提醒
     */
    private fun showSysMsgNotification(timMessage: TIMMessage) {
        // In the background each element becomes a local notification. In the foreground the
        // method instead plays sounds, shows dialogs and posts order and red-bag events, depending
        // on the sender and the PreferInfo switches.
        if (!AppUtils.isAppForeground()) {
            // Any exception from parsing or building ends the loop quietly, so nothing is shown
            // for the rest of the message.
            try {
                // Each element builds its own notification. All elements from one sender share the
                // id chosen below, so a later element replaces an earlier one.
                for (i in 0..timMessage.elementCount) {
                    val element = timMessage.getElement(i)
                    val text: String?
                    if (element is TIMCustomElem) {
                        // A custom element with an empty desc returns from the whole method. No
                        // notification appears for it or for any later element.
                        if (element.desc.isNullOrEmpty()) {
                            return
                        }
                    }
                    when (element) {
                        is TIMCustomElem -> text = when (TimBaseMessage.convert2CustomMessage(element)?.msgType) {
                            0 -> "[礼物]"
                            2 -> "[订单]"
                            3 -> "[申请]"
                            4 -> element.desc
                            5 -> "[位置]"
                            else -> "[新消息]"
                        }
                        is TIMTextElem -> text = element.text
                        is TIMFaceElem -> text = "[表情]"
                        is TIMFileElem -> text = "[${element.fileName}]"
                        is TIMImageElem -> text = "[图片]"
                        is TIMLocationElem -> text = "[位置]"
                        is TIMSoundElem -> text = "[语音]"
                        is TIMVideoElem -> text = "[视频]"
                        else -> return
                    }
                    // Senders "dianzan" and "access" open their own list screens. Every other
                    // sender is resolved below.
                    var intent = when (timMessage.sender) {
                        "dianzan" -> {
                            Intent(context, DiyMessageListActivity::class.java)
                        }
                        "access" -> {
                            Intent(context, VisitorsActivity::class.java)
                        }
                        else -> {
                            null
                        }
                    }
                    if (intent == null) {
                        // For a custom msgType 2, the notification opens the order detail page
                        // with orderId from the order payload. For msgType 4, it reads "url" from
                        // the ext JSON and passes it to MainActivity as dealUrlJump. A missing
                        // "url" key throws, and the outer catch turns that into no notification.
                        if (element is TIMCustomElem) {
                            val customMessage = TimBaseMessage.convert2CustomMessage(element)
                            if (customMessage != null && customMessage.msgType == 2) {
                                val messageJson = TimOrderMessage.convert2CustomMessage(element)
                                // ARouter is initialised before building the route.
                                // LogisticsCenter.completion then fills build.destination with the
                                // Activity class mapped to the path, so a plain explicit Intent
                                // can be made for the PendingIntent.
                                ARouter.init(BaseApplication.instance.application)
                                val build = ARouter.getInstance().build("/order/OrderDetailActivity")
                                LogisticsCenter.completion(build)
                                intent = Intent(context, build.destination)
                                intent.putExtra("orderId", messageJson?.orderID)
                            } else if (customMessage != null && customMessage.msgType == 4) {
                                val message = String(element.ext)
                                val url = JSONObject(message).getString("url")
                                if (!url.isNullOrEmpty()) {
                                    intent = Intent(context, MainActivity::class.java)
                                    intent.putExtra("dealUrlJump", url)
                                }
                            }
                        }
                        // Anything still unresolved opens the C2C chat with the sender. The chat
                        // is titled with the sender's nickname; when that is empty, known system
                        // accounts get a fixed label and all others the generic official label.
                        if (intent == null) {
                            intent = Intent(context, TimChatActivity::class.java)
                            val chatInfo = ChatInfo()
                            chatInfo.type = TIMConversationType.C2C
                            chatInfo.id = timMessage.sender
                            chatInfo.chatName = if (timMessage.senderNickname.isNullOrEmpty()) {
                                when (timMessage.sender) {
                                    "dingdan" -> "订单消息"
                                    "pinglun" -> "评价通知"
                                    "guanzhu" -> "关注通知"
                                    "dianzan" -> "点赞通知"
                                    "shouyi" -> "钱包提醒"
                                    "access" -> "邀约通知"
                                    else -> {
                                        "官方通知"
                                    }
                                }
                            } else {
                                timMessage.senderNickname
                            }
                            intent.putExtra("chatInfo", chatInfo)
                        }
                    }
                    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    val mBuilder: NotificationCompat.Builder
                    // This channel serves all non-call notifications. It sets no custom sound, so
                    // from O the system default sound applies, and below O DEFAULT_ALL supplies
                    // sound, lights and vibration.
                    val CHANNEL_ID = "系统消息"
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        val channel = NotificationChannel(CHANNEL_ID, CHANNEL_ID,
                                NotificationManager.IMPORTANCE_DEFAULT)
                        channel.enableLights(true)
                        channel.lightColor = Color.RED
                        channel.setShowBadge(true) //是否显示角标
                        channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC // 设置在锁屏界面上显示这条通知
                        manager.createNotificationChannel(channel)
                        mBuilder = NotificationCompat.Builder(context, CHANNEL_ID)

                    } else {
                        mBuilder = NotificationCompat.Builder(context, CHANNEL_ID)
                    }

                    val flags7 = Intent.FLAG_ACTIVITY_SINGLE_TOP or //使位于目标task栈顶的activity接受该intent, 否则会重新创建该activity的实例。
                            Intent.FLAG_ACTIVITY_CLEAR_TOP
                    intent.flags = flags7
                    // One per sender (extras don't tell PendingIntents apart), as the notifications below are.
                    val morningPendingIntent = PendingIntent.getActivity(context, timMessage.sender.hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT)
                    val builder = mBuilder
                        .setContentTitle(if (timMessage.senderNickname.isNullOrEmpty()) {
                              context.getString(R.string.app_name_x8)
                        } else {
                              timMessage.senderNickname
                        })//设置通知栏标题
                        .setContentText(text) //设置通知栏显示内容
                        .setContentIntent(morningPendingIntent) .setNumber(1) //设置通知集合的数量
                        .setTicker("收到一条新的消息") //通知首次出现在通知栏，带上升动画效果的
                        .setWhen(System.currentTimeMillis()) //通知产生的时间，会在通知信息里显示，一般是系统获取到的时间
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setCategory(NotificationCompat.CATEGORY_CALL)
                        .setSmallIcon(R.mipmap.ic_launcher)
                    val notification = builder.build()
                    notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL //点击后自动取消
                    // A numeric sender id becomes the notification id, so each sender keeps one
                    // notification. A non-numeric sender such as "dingdan" makes toInt throw, and
                    // all such messages share id 777, replacing one another.
                    try {
                        manager.notify(timMessage.sender.toInt(), notification)
                    } catch (e: Exception) {
                        manager.notify(777, notification)
                    }
                }
            } catch (e: Exception) {
            }
        } else {
            try {
                // In the foreground, a sender containing "kefu" shows a reply dialog. This happens
                // only when no such dialog is open and the top screen is neither a chat nor a
                // video room.
                if (timMessage.sender.contains("kefu")) {
                    if (!tipsShow) {
                        val topActivity = ActivityUtils.getTopActivity()
                        if (!topActivity.javaClass.simpleName.contains("TimChatActivity")) {
                            if (!topActivity.javaClass.simpleName.contains("TRTCVideoRoomActivity")) {
                                // Each text element opens its own dialog. tipsShow is set inside
                                // this loop, so it blocks only dialogs from later messages.
                                for (i in 0..timMessage.elementCount) {
                                    val element = timMessage.getElement(i)
                                    if (element is TIMTextElem) {
                                        tipsShow = true
                                        topActivity.showAlertDialog("系统消息", element.text, "前往回复", "取消", listener = DialogInterface.OnClickListener { _, which ->
                                            tipsShow = false
                                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                                var currentServe = 0
                                                try {
                                                    // Picks a customer-service account by uid modulo the
                                                    // list size. For example, uid 7 with 3 accounts
                                                    // opens entry 1. A non-numeric uid keeps entry 0.
                                                    currentServe = UserUtil.getUid().toInt() % Constans.system_Service.size
                                                } catch (e: Exception) {
                                                }
                                                JumpUtil.jumpChatActivity(Constans.system_Service[currentServe], "天使的面具客服")
                                            }
                                        })
                                    }
                                }
                            }
                        }
                    }
                } else if (timMessage.sender.contains("access") || timMessage.sender.contains("guanzhu") || timMessage.sender.contains("pinglun") || timMessage.sender.contains("dianzan")) {
                    // Visitor, follow, comment and like senders play a sound only when sysOther
                    // and the global sysNotice are both on. "xitong" uses sysOffice, "dingdan" and
                    // "shouyi" stay silent, and any other sender uses sysChat. "kefu" senders play
                    // no sound here.
                    if (PreferInfo.getInstance(null).sysOther && PreferInfo.getInstance(null).sysNotice) {
                        playSound(timMessage.offlinePushSettings.androidSettings.sound)
                    }
                } else if (timMessage.sender.contains("xitong")) {
                    if (PreferInfo.getInstance(null).sysOffice && PreferInfo.getInstance(null).sysNotice) {
                        playSound(timMessage.offlinePushSettings.androidSettings.sound)
                    }
                } else if (timMessage.sender.contains("dingdan") || timMessage.sender.contains("shouyi")) {
                    // order and wallet messages play no sound here
                } else if (PreferInfo.getInstance(null).sysChat && PreferInfo.getInstance(null).sysNotice) {
                    playSound(timMessage.offlinePushSettings.androidSettings.sound)
                }
                // The events below fire only for messages stamped within the last 60 seconds; the
                // timestamp is in seconds, while currentTimeMillis is divided by 1000. For
                // example, at 1000 s a message stamped 930 s is skipped.
                if (timMessage.timestamp() >= System.currentTimeMillis() / 1000 - 60) {
                    for (i in 0..timMessage.elementCount) {
                        var action = ""
                        var fromStatus = "-1"
                        var toStatus = "-1"
                        val element = timMessage.getElement(i)
                        if (element is TIMCustomElem) {
                            // For order messages, action comes from "action", or else from "type"
                            // inside the JSON string stored under "url". The from and to statuses
                            // stay "-1" unless "data" holds both keys. The result is posted on
                            // newOrder.
                            if (timMessage.sender == "dingdan") {
                                val message = JSONObject(String(element.data))
                                if (message.has("action")) {
                                    action = message.getString("action") ?: ""
                                } else {
                                    action = JSONObject(message.getString("url")).getString("type")
                                }
                                if (message.has("data")) {
                                    val data = JSONObject(message.get("data").toString())
                                    if (data.has("from_status") && data.has("to_status")) {
                                        fromStatus = data.getString("from_status") ?: "-1"
                                        toStatus = data.getString("to_status") ?: "-1"
                                    }
                                }
                                val orderChangeBean = OrderChangeBean(action, fromStatus, toStatus)
                                LiveDataBus.get("newOrder", OrderChangeBean::class.java).post(orderChangeBean)
                            }
                            // An empty ext returns from the whole method, skipping any remaining
                            // elements.
                            if (element.ext.isEmpty()) return
                            val json = JSONObject(String(element.ext))
                            // nos == 1 opens the online dialog. Messages stamped before
                            // nextShowTime are ignored. The sound needs sysOther. The dialog needs
                            // winNotice and winOther, and the top screen must be an
                            // AppCompatActivity other than a chat or video room.
                            if (json.has("nos") && json.getInt("nos") == 1) {
                                if (timMessage.timestamp() < nextShowTime) return
                                if (PreferInfo.getInstance(null).sysOther) {
                                    playSound(timMessage.offlinePushSettings.androidSettings.sound)
                                }
                                if (PreferInfo.getInstance(null).winNotice && PreferInfo.getInstance(null).winOther) {
                                    val topActivity = ActivityUtils.getTopActivity()
                                    if (topActivity is AppCompatActivity) {
                                        if (!(topActivity.javaClass.simpleName.contains("TimChatActivity") || topActivity.javaClass.simpleName.contains("TRTCVideoRoomActivity"))) {
                                            // For example, with a decor height of 1800 px the
                                            // threshold is 1200. A visible frame ending at 1000
                                            // px, as when the keyboard is open, shows no dialog.
                                            val height = topActivity.window.decorView.height
                                            val rect = Rect()
                                            topActivity.window.decorView.getWindowVisibleDisplayFrame(rect)
                                            // skip while the visible frame is shrunk by more than a third, e.g. by the keyboard
                                            if (height * 2 / 3 <= rect.bottom) {
                                                OnlineDialog.newInstance(String(element.ext))
                                                        .show(topActivity.supportFragmentManager)
                                            }
                                        }
                                    }
                                }
                            }
                            // nos == 2 is a red-bag message. The sound needs sysRedBag, and the
                            // animation needs winNotice and winOther. Any missing key among id,
                            // uid, nickname, header_version and red_money throws into the catch
                            // below.
                            if (json.has("nos") && json.getInt("nos") == 2) {
                                if (PreferInfo.getInstance(null).sysRedBag) {
                                    playSound(timMessage.offlinePushSettings.androidSettings.sound)
                                }
                                if (PreferInfo.getInstance(null).winNotice && PreferInfo.getInstance(null).winOther) {
                                    val id = json.getString("id")
                                    val uid = json.getString("uid")
                                    val nickname = json.getString("nickname")
                                    val header_version = json.getString("header_version")
                                    val red_money = json.getString("red_money")
                                    LPAnimationManager.addAnimalMessage(RedBagMessage(id, uid, nickname, header_version, red_money))
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Foreground errors are logged, while the background branch discards them.
                LogUtils.e(e)
            }
        }
    }

    private fun playSound(sound: Uri?) {
        // Plays the system default notification ringtone through the application context, using
        // RingtoneManager.
        val notification = RingtoneManager.getRingtone(BaseApplication.instance.application, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        notification.play()
    }

    override fun onForceOffline() {
        // Logs out before showing anything, so the session is cleared even if the dialog cannot be
        // shown. Every path, including a failure, ends in jumpLogin.
        UserUtil.logout()
        try {
            val topActivity = ActivityUtils.getTopActivity()
            // An AppCompatActivity gets the ComToastDialog fragment with no cancel button, and
            // login opens from its callback. Other activities get showAlertDialog, and login opens
            // when that dialog is dismissed.
            if (topActivity is AppCompatActivity) {
                val dialog = ComToastDialog.newInstance("提示", "你的账号当前在另一台设备上通过登录安全验证。若非本人操作，请立刻重新登录或联系客服冻结账号！").hideCancel(true)
                        .setOnCallbackListener { _, _ -> JumpUtil.jumpLogin() }
                dialog.show(topActivity.supportFragmentManager)
            } else {
                topActivity.showAlertDialog("提示", "你的账号当前在另一台设备上通过登录安全验证。若非本人操作，请立刻重新登录或联系客服冻结账号！", dismissListener = DialogInterface.OnDismissListener { _ ->
                    JumpUtil.jumpLogin()
                })
            }
        } catch (e: Exception) {
            JumpUtil.jumpLogin()
        }
    }

    override fun onUserSigExpired() {
        // Uses the same dialog flow as onForceOffline but does not log out first. Any exception
        // while showing it goes straight to login.
        try {
            val topActivity = ActivityUtils.getTopActivity()
            if (topActivity is AppCompatActivity) {
                val dialog = ComToastDialog.newInstance("提示", "你的登陆信息已过期，请重新登录！").hideCancel(true)
                        .setOnCallbackListener { _, _ -> JumpUtil.jumpLogin() }
                dialog.show(topActivity.supportFragmentManager)
            } else {
                topActivity.showAlertDialog("提示", "你的登陆信息已过期，请重新登录！", dismissListener = DialogInterface.OnDismissListener { _ ->
                    JumpUtil.jumpLogin()
                })
            }
        } catch (e: Exception) {
            JumpUtil.jumpLogin()
        }
    }

    override fun onRefreshConversation(conversations: MutableList<TIMConversation>?) {
        // Posts 0 on MessageCount, as onNewMessages does, so observers recount after any
        // conversation refresh.
        LiveDataBus.get("MessageCount", Int::class.java).post(0)
    }

    /**
     * Does nothing when no foreground call is pending. Otherwise it stores the caller in
     * BaseApplication.inTheCall, so further incoming calls get a busy reply, and requests a user
     * signature. On success the video room opens with the order id and the signature, and a null
     * orderId becomes 0. On failure inTheCall is reset to "". Both outcomes clear offLineVideo.
     * The lock covers only this setup and the launch, not the asynchronous result.
     */
    @Synchronized
    fun handleCall() {
        offLineVideo?.let { video ->
            BaseApplication.inTheCall = video.fromUserId
            getUserSigAsync(video.fromUserId ?: "", video.orderId
                    ?: "", CallBack.Builder({
                LogUtils.e("TRTCVideoRoomActivity.start")
                TRTCVideoRoomActivity.start(context, video.orderId?.toInt()
                        ?: 0, it, false)
                offLineVideo = null
            }, {
                BaseApplication.inTheCall = ""
                offLineVideo = null
            }))
        }
    }

    companion object {
        @Volatile
        private var mInstance: TrtcReceive? = null

        /**
         * Double-checked locking: the volatile field publishes the created instance to other
         * threads, and the lock keeps two first calls from each building and registering a
         * listener. The first caller's context is kept, and later contexts are ignored.
         */
        fun getInstance(context: Context): TrtcReceive? {
            if (mInstance == null) {
                synchronized(TrtcReceive::class.java) {
                    if (mInstance == null) {
                        mInstance = TrtcReceive(context)
                    }
                }
            }
            return mInstance
        }

        /**
         * Returns null until getInstance(context) has run once.
         */
        fun getInstance(): TrtcReceive? {
            return mInstance
        }

        /**
         * Holds the call received while the app was in the background. It lives in the companion
         * so other code can read or replace it through the accessors below.
         */
        private var backgroundVideo: OffLineVideo? = null

        fun getBackgroundVideo() = backgroundVideo

        fun setBackgroundVideo(video: OffLineVideo?) {
            backgroundVideo = video
        }
    }

    init {
        // Registering during construction means the instance from getInstance receives IM events
        // without a separate start call.
        TUIKit.addIMEventListener(this)
    }

    fun onStopped() {
        // Unregisters the listener, then cancels the scope's Job, which stops a pending
        // user-signature request. coroutineContext.cancel() and cancel() both act on that same
        // Job.
        TUIKit.removeIMEventListener(this)
        coroutineContext.cancel()
        cancel()
    }

    /**
     * Uses the main dispatcher, so the request result and the callbacks into handleCall run on the
     * main thread, where the activity start and the offLineVideo updates happen.
     */
    override val coroutineContext: CoroutineContext = Job() + Dispatchers.Main

    private fun getUserSigAsync(otherUid: String, orderId: String, callBack: CallBack<UserSig>) {
        launch {
            // Suspends on the deferred request without blocking the main thread, then passes the
            // response and the CallBack to HttpUtil.handleResult. The third argument is an MD5
            // digest built from the current uid.
            val await = HttpManager.getInstance().getService(TrtcService::class.java).getUserSigAsync(otherUid, orderId, MD5.getStringMD5("noPassword${UserUtil.getUid()}")).await()
            HttpUtil.handleResult(await, callBack)
        }
    }

    private fun hideNotification() {
        // From O, deleting the whole call channel also removes its notifications, and
        // showCallNotification recreates the channel on the next call. Below O, the fixed id 666
        // is cancelled instead.
        val myManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val CHANNEL_ID = "视频通话"
            myManager.deleteNotificationChannel(CHANNEL_ID)
        } else {
            myManager.cancel(666)
        }
    }

}
