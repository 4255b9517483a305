/*
 * Runs a one-to-one IM chat screen on top of the chat UI kit, and gates sending behind a per-user
 * chat quota fetched from the view model. The quota request starts first. Only when it returns is
 * the chat layout built: title bar, message list, gift panel and input bar. The quota values are
 * copied into static fields of ChatManagerKit and MessageInfoUtil, and are checked again on every
 * touch of the send button in dispatchTouchEvent. Conversations whose id is not a number of at
 * least 100000 count as system conversations. They get no gift panel, no notice bar and no per-sex
 * input buttons.
 */
package com.quarolix.message.tim

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.amap.api.maps2d.AMapUtils
import com.amap.api.maps2d.model.LatLng
import com.amap.api.services.core.PoiItem
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.SpanUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMLocationElem
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMValueCallBack
import com.tencent.qcloud.tim.uikit.TUIKit
import com.tencent.qcloud.tim.uikit.component.AudioPlayer
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatManagerKit
import com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore.InputMoreActionUnit
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil
import com.quarolix.base.BaseApplication
import com.quarolix.base.bean.BaseBean
import com.quarolix.base.bean.message.CanMessage
import com.quarolix.base.bean.message.ChatHintBean
import com.quarolix.base.bean.message.TimApplyMessage
import com.quarolix.base.bean.message.TimGiftMessage
import com.quarolix.base.bean.order.OrderInfo
import com.quarolix.base.bean.user.UserChatTA
import com.quarolix.base.bean.user.UserDetail
import com.quarolix.base.bus.LiveDataBus
import com.quarolix.base.mv.mvvm.MvvmActivity
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.roomdata.XDatabase
import com.quarolix.base.skin.SkinManager
import com.quarolix.base.ui.activity.VideoPlayActivity
import com.quarolix.base.ui.gift.InputGiftFragment
import com.quarolix.base.utils.DialogUtil
import com.quarolix.base.utils.JumpUtil
import com.quarolix.base.utils.PermissionHelper
import com.quarolix.base.utils.UserUtil
import com.quarolix.base.utils.md5.MD5
import com.quarolix.base.utils.pictureselector.PictureUtils
import com.quarolix.base.widget.guideview.GuideBuilder
import com.quarolix.message.R
import com.quarolix.message.ui.dialog.SendMyWeChatQQDialog
import com.quarolix.message.ui.guide.BtnGiftComponent
import com.quarolix.message.viewmodel.activity.ChatViewModel
import java.io.File

/**
 * Many internal fields and helpers are read by separate listener and callback classes that receive
 * this activity as a constructor argument.
 */
class TimChatActivity : MvvmActivity<ChatViewModel>() {
    /**
     * Read from the "action" extra. The value "order" makes the screen open order creation once
     * the partner's details have loaded.
     */
    private var action: String? = null
    override fun getViewModelClass(): Class<ChatViewModel> = ChatViewModel::class.java

    override fun getLayout(): Int = R.layout.tim_chat_fragment

    private var chatHintBean: ChatHintBean? = null
    /**
     * Registered with TUIKit in initEventAndData and removed in onDestroy. The instance is created
     * once, so the same object is removed that was added.
     */
    private val imEventListener = ChatImEventListener(this)
    internal var chatInfo: ChatInfo? = null
    internal var canMessage: CanMessage? = null
    /**
     * Set to true when the chat-enable request fails. It is forwarded to the gift fragment.
     */
    internal var isTemporary = false
    /**
     * Computed once at construction by hashing a fixed prefix joined with the current uid.
     */
    internal val sign = MD5.getStringMD5("noPassword" + UserUtil.getUid())
    internal var chatUserDetail: UserDetail? = null
    internal var giftFragment: InputGiftFragment? = null
    /**
     * Lazy, so every call to initGiftView observes the gift list with the same observer instance.
     * LiveData ignores a repeat observe with the same owner and observer.
     */
    private val giftObserver by lazy { GiftObserver<Any>(this) }
    /**
     * Guards the album and location actions, so a rerun of setInputLayout after onNewIntent does
     * not add them a second time.
     */
    private var moreActionsAdded = false
    /**
     * Same guard for the order action, which is added only for male users in non-system chats.
     */
    private var orderActionAdded = false
    private val parser = SVGAParser.shareParser().apply { init(this@TimChatActivity) }
    internal var sex = 1//当前用户性别,默认是男
    internal var isSys: Boolean = false//系统消息不能聊天
    internal var userChatMessage: UserChatTA? = null//用户聊天信息
    /**
     * Nullable, and always compared with == true. It becomes true once the quota reached zero, and
     * makes onRestart and refresh reopen the chat.
     */
    internal var showUnLockTips: Boolean? = false
    /**
     * Starts as the number of locally cached messages, read with a limit of 20. It is incremented
     * on each consumed send-button press and used as the index for picking hint messages.
     */
    internal var allSessionCount: Int = 0

    /**
     * Also rerun from onNewIntent after setIntent, so every extra is re-read from the newest
     * intent.
     */
    override fun initEventAndData() {
        // Both lock views are looked up in the input layout. They are hidden only when the first
        // quota response shows messages left.
        val lockChat1 = findViewById<ChatLayout>(R.id.chat_layout)?.inputLayout?.findViewById<TextView>(R.id.lockChat1)
        val lockChat2 = findViewById<ChatLayout>(R.id.chat_layout)?.inputLayout?.findViewById<TextView>(R.id.lockChat2)
        lockChat2?.setOnClickListener {
            TimUnlockDialog.newInstance(
                userChatMessage?.strone,
                userChatMessage?.strtwo, userChatMessage?.price,userChatMessage?.but_str,userChatMessage?.vip_but, chatInfo?.id
            ).show(supportFragmentManager)
        }
        PermissionHelper.requestChat()
        this.chatInfo = intent.getSerializableExtra("chatInfo") as ChatInfo
        action = intent.getStringExtra("action")
        // The first argument "1" differs from the "0" used on send presses. The callback copies
        // is_send, remaining_num and chat_time into the static kit fields before building the
        // layout. This means every UI below initChatLayout is created only after a quota response
        // arrives.
        mViewModel.chatUserChatInfo("1", chatInfo?.id, CallBack.Builder<UserChatTA>({ t ->
            userChatMessage = t
            //聊天解锁信息
            ChatManagerKit.isSend = userChatMessage?.is_send
            ChatManagerKit.remainingNum = userChatMessage?.remaining_num!!
            ChatManagerKit.sessionTime = userChatMessage?.chat_time!!
            MessageInfoUtil.isSend = userChatMessage?.is_send
            MessageInfoUtil.remainingNum = userChatMessage?.remaining_num!!
            MessageInfoUtil.sessionTime = userChatMessage?.chat_time!!
            // Zero remaining opens the unlock dialog and keeps the lock views visible. Any other
            // value, including -1, hides both lock views.
            if (userChatMessage?.remaining_num == 0) {
                TimUnlockDialog.newInstance(
                    userChatMessage?.strone,
                    userChatMessage?.strtwo, userChatMessage?.price,userChatMessage?.but_str,userChatMessage?.vip_but, chatInfo?.id
                ).show(supportFragmentManager)
                showUnLockTips = true
            } else {
                lockChat1?.visibility = View.GONE
                lockChat2?.visibility = View.GONE
            }
            initChatLayout()
        }))
        // The hint list loads independently of the quota call. Until it returns,
        // getChatBeanByIndex yields null and no hint message is sent.
        mViewModel.getChathint(CallBack.Builder<ChatHintBean>({ t ->
            chatHintBean = t
        }))
        if (intent.getSerializableExtra("chatInfo") == null) {
            finish()
            return
        }
        // Example: id "123" parses to 123, below 100000, so the chat is treated as system.
        // "kefu01" throws NumberFormatException, so it is also system. A null id becomes "0", also
        // system. "100001" is a regular user chat.
        isSys = try {
            (chatInfo?.id ?: "0").toInt() < 100000
        } catch (e: Exception) {
            true
        }
        // The current user's sex comes from the first row of the local Room user table, defaulting
        // to 1 when there is no row.
        val appDataBase = XDatabase.getAppDataBase(this)
        val user = appDataBase?.userDao()?.one()
        sex = user?.sex ?: 1
        TUIKit.addIMEventListener(imEventListener)
        // Any post on "messageRefresh" reloads the message list. A post on "blackRefresh" closes
        // the screen.
        LiveDataBus.get("messageRefresh", Boolean::class.java).observe(this, Observer {
            findViewById<ChatLayout>(R.id.chat_layout)?.loadChatMessages(null)
        })
        LiveDataBus.get("blackRefresh", String::class.java).observe(this, Observer {
            finish()
        })
        // Ids containing "kefu" get a hello request without a callback.
        if (chatInfo?.id?.contains("kefu") == true) {
            mViewModel.sayHelloAsync(chatInfo?.id, null)
        }
        checkUnLockInfo()
        // Reads up to 20 cached messages from the local store. The count seeds allSessionCount.
        // For a conversation with no cached messages whose id contains none of the listed
        // substrings, a TimApplyMessage with msgType 6 is sent. On error nothing happens and the
        // count stays at its previous value.
        val timConversation = TIMManager.getInstance()
            .getConversation(TIMConversationType.C2C, chatInfo?.id)
        timConversation.getLocalMessage(20, null, object : TIMValueCallBack<List<TIMMessage>?> {
            override fun onError(p0: Int, p1: String?) {

            }

            override fun onSuccess(p0: List<TIMMessage>?) {
                p0?.let {
                    allSessionCount = it.size
                }
                if (chatInfo?.id?.contains("kefu") == true) {
                    return
                }
                if (chatInfo?.id?.contains("xitong") == true) {
                    return
                }
                if (chatInfo?.id?.contains("shouyi") == true) {
                    return
                }
                if (chatInfo?.id?.contains("dingdan") == true) {
                    return
                }
                if (chatInfo?.id?.contains("access") == true) {
                    return
                }
                if (chatInfo?.id?.contains("dianzan") == true) {
                    return
                }
                if (chatInfo?.id?.contains("guanzhu") == true) {
                    return
                }
                if (chatInfo?.id?.contains("pinglun") == true) {
                    return
                }

                if (allSessionCount ==0) {
                    val apply = TimApplyMessage()
                    apply.msgType = 6
                    apply.send(chatInfo?.id, null)
                }
            }

        })
    }

    /**
     * The success handler is empty, so the result affects this screen only through whatever the
     * view model does with it.
     */
    private fun checkUnLockInfo() {
        mViewModel.getOperationInfo(chatInfo?.id, CallBack.Builder(onSuccessVal = {
        }))
    }

    /**
     * Called only from the first quota callback. Each view is looked up again through findViewById
     * on every access.
     */
    private fun initChatLayout() {
        findViewById<ChatLayout>(R.id.chat_layout).initDefault()
        findViewById<ChatLayout>(R.id.chat_layout).chatInfo = chatInfo
        // System chats set the title at once. User chats wait for the partner's details, so that
        // the title-bar badge can depend on that user's sex and verification.
        if (isSys) {
            setTitleBar()
        } else {
            mViewModel.getUserDetail(
                chatInfo?.id,
                CallBack.Builder<UserDetail>(onSuccessVal = { detail ->
                    chatUserDetail = detail
                    setTitleBar()
                    // Opened with action "order": the date order for the partner, once the partner is known.
                    if (action == "order") {
                        val info = OrderInfo()
                        info.targetUser = chatUserDetail
                        JumpUtil.jumpCreateOrderDetailActivity(info)
                    }
                })
            )
        }
        // The message list, notice bar and gift panel are configured before setInputLayout. That
        // way giftFragment already exists when the chat-enable failure handler calls it.
        setMessageLayout()
        if (!isSys) {
            showSnackBar()
            initGiftView()
        }
        setInputLayout()
        // 处理礼物的动画播放关闭
        findViewById<ImageView>(R.id.giftCloseBtn).setOnClickListener {
            findViewById<SVGAImageView>(R.id.giftShowView).stopAnimation()
        }
    }


    /**
     * Success is handled by ChatEnableCallback. On failure the limit view is shown, the chat is
     * marked temporary, and the gift fragment is told so.
     */
    private fun checkChatEnable(view: TextView?) {
        mViewModel.chatEnable(
            chatInfo?.id, CallBack.Builder<CanMessage>(
                ChatEnableCallback(this, view),
                {
                    //该用户不可聊天
                    isTemporary = true
                    view?.visibility = View.VISIBLE
                    giftFragment?.isTemporary(isTemporary)
                })
        )
    }

    /**
     * Runs once for system chats and again after the partner's details arrive for user chats, so
     * the badge reflects the loaded sex and is_real.
     */
    private fun setTitleBar() {
        val titleBar = findViewById<ChatLayout>(R.id.chat_layout).titleBar
        titleBar.setLeftIcon(R.drawable.ic_back_x8)
        if (isSys) {
            titleBar.middleTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
            titleBar.rightGroup.visibility = View.GONE
        } else {
            titleBar.rightGroup.visibility = View.VISIBLE
            titleBar.middleTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                0,
                when {
                    // Only a partner with sex 2 gets a badge. is_real 0 picks weirenzheng, and any
                    // other value picks zhenren. Every other sex, or unloaded details, clears the
                    // right drawable.
                    chatUserDetail?.sex == 2 -> {
                        if (chatUserDetail?.is_real == 0) {
                            R.drawable.weirenzheng
                        } else {
                            R.drawable.zhenren
                        }
                    }
                    else -> 0
                },
                0
            )
            // Both the title text and the right icon open the partner's profile for chatInfo.id.
            titleBar.middleTitle.setOnClickListener {
                JumpUtil.jumpUserDetailActivity(this@TimChatActivity, null, chatInfo?.id, 0)
            }
            titleBar.setBackgroundColor(
                SkinManager.getInstance().getColor(R.color.colorWhite)
            )
            titleBar.setRightIcon(R.drawable.message_icon_gerenziliao)
            titleBar.setOnRightClickListener {
                JumpUtil.jumpUserDetailActivity(this@TimChatActivity, null, chatInfo?.id, 0)
            }
        }
    }

    /**
     * The layout manager is reset to normal order on every call before the system check, so a
     * rerun never keeps a reversed state.
     */
    private fun setMessageLayout() {
        val messageLayout = findViewById<ChatLayout>(R.id.chat_layout).messageLayout
        val layout = messageLayout.layoutManager as LinearLayoutManager
        layout.stackFromEnd = false
        layout.reverseLayout = false
        // The comparison with false matters. A system id without "kefu" reverses the list and
        // stacks from the end. A "kefu" id, or a null id (which gives null, not false), keeps
        // normal order.
        if (isSys && chatInfo?.id?.contains("kefu") == false) {
            layout.stackFromEnd = true
            layout.reverseLayout = true
        }
        messageLayout.setOnItemClickListener(object : MessageLayout.OnItemClickListener {
            override fun onMessageLongClick(view: View, position: Int, messageInfo: MessageInfo) {
                findViewById<ChatLayout>(R.id.chat_layout)?.messageLayout?.showItemPopMenu(
                    position - 1,
                    messageInfo,
                    view
                )
            }

            // Avatar taps open a profile only in user chats, and only for messages from someone
            // other than the current uid.
            override fun onUserIconClick(view: View, position: Int, messageInfo: MessageInfo) {
                if (!isSys) {
                    // 处理头像样式消息
                    if (messageInfo.fromUser != UserUtil.getUid()) {
                        JumpUtil.jumpUserDetailActivity(
                            this@TimChatActivity,
                            null,
                            messageInfo.fromUser,
                            0
                        )
                    }
                }
            }

            // Location messages open the map at the element's coordinates. Video messages play
            // their dataUri string. Every other type is ignored.
            override fun onMessageClick(view: View?, position: Int, messageInfo: MessageInfo?) {

                if (messageInfo?.msgType == MessageInfo.MSG_TYPE_LOCATION) {
                    val timLocationElem = messageInfo.element as TIMLocationElem
                    JumpUtil.jumpMapActivity(
                        timLocationElem.latitude,
                        timLocationElem.longitude,
                        timLocationElem.desc
                    )
                } else if (messageInfo?.msgType == MessageInfo.MSG_TYPE_VIDEO) {
                    val path = messageInfo.dataUri.toString()
                    VideoPlayActivity.start(this@TimChatActivity, path)
                }
                // 处理消息点击
            }
        })
        messageLayout.setOnCustomMessageDrawListener(CustomMessageDrawListener(messageLayout, this))
        // Avatar radius 22 is half of the 44 by 44 avatar size, which draws round avatars.
        messageLayout.setAvatarRadius(22)
        messageLayout.setAvatarSize(intArrayOf(44, 44))
        messageLayout.setChatContextFontSize(16)
        // 发送的消息字体颜色
        messageLayout.setRightChatContentFontColor(Color.WHITE)
        // 收到的消息字体颜色
        messageLayout.setLeftChatContentFontColor(
            SkinManager.getInstance().getColor(R.color.black_font_color)
        )
    }

    /**
     * Returns null while either the partner's details or the hint list has not loaded. Otherwise
     * it searches the male list when the current user's sex is 1, or the female list for any other
     * value, and returns the first bean whose index equals the argument.
     */
    internal fun getChatBeanByIndex(index: Int): ChatHintBean.ChatBean? {
        chatUserDetail?.let {
            if (chatHintBean != null) {
                if (sex == 1) {
                    chatHintBean!!.male.forEach {
                        if (index == it.index) {
                            return it
                        }
                    }
                } else {
                    chatHintBean!!.female.forEach {
                        if (index == it.index) {
                            return it
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * Builds a "place: title + distance" span and makes the view open the map. The distance is
     * measured from the app's last known location, and is shown as unknown when none is stored.
     */
    internal fun setPoiAddress(data: PoiItem, view: TextView?) {
        //距离
        val distance = if (BaseApplication.locationArea != null) {
            val lng = LatLng(
                data.latLonPoint.latitude, data.latLonPoint.longitude
            )
            val lineDistance = AMapUtils.calculateLineDistance(
                lng,
                LatLng(
                    BaseApplication.locationArea.latitude,
                    BaseApplication.locationArea.longitude
                )
            )
            when {
                // Integer division truncates. For example, 2500.7 m becomes 2500 and then "2km".
                // Exactly 1000 m is not above 1000, so it shows "1000m".
                lineDistance > 1000 -> {
                    " 距你${lineDistance.toInt() / 1000}km"
                }
                else -> {
                    " 距你${lineDistance.toInt()}m"
                }
            }
        } else {
            " 距离未知"
        }
        SpanUtils.with(view)
            .append("地点：")
            .setForegroundColor(SkinManager.getInstance().getColor(R.color.text_black))
            .append(data.title)
            .append(distance)
            .create()
        view?.setOnClickListener {
            JumpUtil.jumpMapActivity(
                data.latLonPoint.latitude,
                data.latLonPoint.longitude,
                data.title
            )
        }
    }

    /**
     * Only makes the image open the map at the point of interest. Nothing is drawn here.
     */
    internal fun setPoiAddressIMG(data: PoiItem, imageView: ImageView?) {
        imageView?.setOnClickListener {
            JumpUtil.jumpMapActivity(
                data.latLonPoint.latitude,
                data.latLonPoint.longitude,
                data.title
            )
        }
    }

    /**
     * Splits on the literal marker and puts a coin image between the pieces. For example,
     * "a金币Logob金币Logoc" gives three pieces, producing a, coin, b, coin, c. A trailing marker
     * yields an empty last piece. With five or more pieces, only the first piece and one coin are
     * appended.
     */
    internal fun replaceCoin(spanUtils: SpanUtils, s: String) {
        if (s.contains("金币Logo")) {
            val list = s.split("金币Logo")
            spanUtils.append(list[0]).appendImage(R.drawable.base_ic_x_coin_ss, 2)
            when (list.size) {
                2 -> {
                    spanUtils.append(list[1])
                }
                3 -> {
                    spanUtils.append(list[1]).appendImage(R.drawable.base_ic_x_coin_ss, 2)
                        .append(list[2])
                }
                4 -> {
                    spanUtils.append(list[1]).appendImage(R.drawable.base_ic_x_coin_ss, 2)
                        .append(list[2]).appendImage(R.drawable.base_ic_x_coin_ss, 2)
                        .append(list[3])
                }
            }

        } else {
            spanUtils.append(s)
        }
    }

    /**
     * Can run more than once per activity. Click listeners are simply reassigned, while added
     * actions are guarded by the two flags.
     */
    private fun setInputLayout() {
        findViewById<ChatLayout>(R.id.chat_layout)?.inputLayout?.visibility =
            if (isSys && chatInfo?.id?.contains("kefu") == false) {
                View.GONE
            } else {
                View.VISIBLE
            }
        findViewById<ChatLayout>(R.id.chat_layout)?.inputLayout?.let {
            // The built-in photo action is turned off. The album action below, driven by
            // CameraClickListener, takes its place.
            it.disableSendPhotoAction(true)
            if (!moreActionsAdded) {
                val unit = InputMoreActionUnit()
                unit.iconResId = R.drawable.message_icon_photo
                unit.titleId = R.string.tim_action_album
                unit.setOnClickListener(CameraClickListener(this))
                it.addAction(unit)
            }
            if (!moreActionsAdded) {
                val unit = InputMoreActionUnit()
                unit.iconResId = R.drawable.message_icon_location
                unit.titleId = R.string.location
                unit.setOnClickListener(LocationClickListener(it, this))
                it.addAction(unit)
                moreActionsAdded = true

            }
            // Male users (sex 1) in user chats get the gift, call, social and meet buttons. The
            // social button sends a TimApplyMessage with applyType 4.
            if (!isSys && sex == 1) {
                it.setLayoutVis()
                it.btnGIft.setOnClickListener(GiftInputClickListener(it, this))

                it.btnCall.setOnClickListener(CallClickListener(it, this))
                it.btnSocial.setOnClickListener {
                    val message = TimApplyMessage()
                    message.applyType = 4
                    message.send(chatInfo?.id, FriendRequestCallback())
                }
                it.btnMeet.setOnClickListener {
                    val info = OrderInfo()
                    info.targetUser = chatUserDetail
                    JumpUtil.jumpCreateOrderDetailActivity(info)
                }
                if (!orderActionAdded) {
                    val unit = InputMoreActionUnit()
                    unit.iconResId = R.drawable.message_icon_order
                    unit.titleId = R.string.order
                    // Does nothing until the chat-enable result has set canMessage. A forbidden
                    // account is reported before a sealed one. Order creation opens only once the
                    // partner's details have loaded.
                    unit.setOnClickListener {
                        canMessage?.apply {
                            if (is_forbidden == 1) {
                                DialogUtil.showAlertDialog(
                                    this@TimChatActivity,
                                    "提示",
                                    forbidden_txt,
                                    dismissListener = DialogDismissListener1
                                )
                            } else if (is_seal == 1) {
                                DialogUtil.showAlertDialog(
                                    this@TimChatActivity,
                                    "提示",
                                    seal_txt,
                                    dismissListener = DialogDismissListener2
                                )
                            } else {
                                if (chatUserDetail != null) {
                                    val info = OrderInfo()
                                    info.targetUser = chatUserDetail
                                    JumpUtil.jumpCreateOrderDetailActivity(info)
                                }
                            }
                        }
                    }
                    it.addAction(unit)
                    orderActionAdded = true
                }
                // Posting defers the runnable until after the current layout pass, when the button
                // has its measured size.
                it.btnGIft.post(GiftButtonRunnable(it,this))
            }
            // 女方的
            if (!isSys && sex == 2) {
                it.setWomanLayoutVis()
                it.btnWoSocisl.setOnClickListener {
                    chatInfo?.id?.apply {
                        SendMyWeChatQQDialog.newInstance(this).show(supportFragmentManager)
                    }
                }
                it.btnWoMeet.setOnClickListener(ToastClickListener)
                it.btnwoGif.setOnClickListener(InputGiftClickListener(it, this))
            }
            // Every user chat checks whether chatting is allowed. The limit text depends on sex,
            // and a "realProveSuccess" post is handled by ChatLimitObserver.
            if (!isSys) {
                checkChatEnable(it.tvChatLimit)
                it.tvChatLimit?.text =
                    if (sex == 1) "戳我送个小礼物开始聊天" else "戳我完成真人认证开始聊天"
                it.tvChatLimit?.setOnClickListener(ChatUnlockClickListener(it, this))
                LiveDataBus.get("realProveSuccess")
                    .observe(this@TimChatActivity, ChatLimitObserver(it))
            }

            // 客服会话隐藏聊天限制、通话和礼物入口
            if (chatInfo?.chatName == "天使的面具客服") {
                // The match is an exact comparison on chatName, not on the id.
                it.tvChatLimit?.visibility = View.GONE
                it.btnCall?.visibility = View.GONE
                it.btnGIft?.visibility = View.GONE
            }
            // Set last, so the sender is in place before any message from onActivityResult or the
            // input bar is sent.
            it.messageSender = ChatMessageSender(it, this)
        }
    }


    /**
     * Shows the gift-button guide only while the "guideMessage" flag in the "base" preferences is
     * false. The highlight corner grows with the view: a view 100 px tall gives a corner of 90.
     */
    internal fun showGlideView(v: View) {
        if (!SPUtils.getInstance("base").getBoolean("guideMessage", false)) {
            GuideBuilder()
                .setTargetView(v)
                .setAlpha(200)
                .setHighTargetGraphStyle(0)
                .setHighTargetCorner(v.height / 2 + 40)
                .setHighTargetPaddingLeft(10)
                .setHighTargetPaddingRight(10)
                .setAutoDismiss(false)
                .setOnVisibilityChangedListener(GlideViewGuideCallback)
                .addComponent(BtnGiftComponent())
                .createGuide()
                .show(this)

        }
    }

    /**
     * Skipped once "isCloseSnackbar" in the "message" preferences is true. Otherwise the warning
     * bar is styled, shown, and hidden after 30000 ms.
     */
    private fun showSnackBar() {
        val b = SPUtils.getInstance("message").getBoolean("isCloseSnackbar", false)
        if (b) {
            return
        }
        findViewById<ChatLayout>(R.id.chat_layout).noticeLayout.content?.apply {
            this.setBackgroundColor(ColorUtils.string2Int("#FB6676"))
            this.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.message_ic_snackbar_warning,
                0,
                R.drawable.message_ic_snackbar_close,
                0
            )
            this.compoundDrawablePadding = 10
            this.setPadding(20, 10, 10, 10)
            this.text = "为避免遭受损失，请勿越过平台进行交易。若因此产生纠纷，平台无法保障您的权益"
            this.setTextColor(Color.WHITE)
        }
        findViewById<ChatLayout>(R.id.chat_layout).noticeLayout.setOnNoticeClickListener(
            SnackBarCloseClickListener
        )
        //展示 NoticeLayout
        findViewById<ChatLayout>(R.id.chat_layout).noticeLayout.visibility = View.VISIBLE
        //三十秒后自动隐藏
        findViewById<ChatLayout>(R.id.chat_layout).noticeLayout.postDelayed(
            {
                // Uses safe calls because the delayed runnable can fire after the layout is gone.
                findViewById<ChatLayout>(R.id.chat_layout)?.noticeLayout?.visibility = View.GONE
            },
            30000
        )
    }

    /**
     * The fragment and the "PaySuccessFresh" observer are created only on the first call, and only
     * when the chat has an id. The gift list is requested on every call.
     */
    private fun initGiftView() {
        if (giftFragment == null) {
            val chatInfo = chatInfo?.id
            chatInfo?.apply {
                giftFragment = InputGiftFragment(sex, chatInfo)
            }
            LiveDataBus.get("PaySuccessFresh", Boolean::class.java).observe(this, Observer {
                mViewModel.getGiftListAsync()
            })
        }
        mViewModel.getGiftListAsync()
        mViewModel.giftList.observe(this, giftObserver)
    }

    /**
     * Loads an SVGA animation from assets at "gift/" plus the gift id plus ".g". Playback is
     * handled by GiftParseCompletion.
     */
    internal fun showGift(timGiftMessage: TimGiftMessage) {
        parser.decodeFromAssets("gift/" + timGiftMessage.giftId + ".g", GiftParseCompletion(this))
    }

    companion object {
        @JvmStatic
        fun start(context: Context, targetId: String, chatName: String, action: String) {
            val chatInfo = ChatInfo()
            chatInfo.type = TIMConversationType.C2C
            chatInfo.id = targetId
            chatInfo.chatName = chatName
            val intent = Intent(context, TimChatActivity::class.java)
            intent.putExtra("chatInfo", chatInfo)
            intent.putExtra("action", action)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    /**
     * Any voice message still playing is stopped when the screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        AudioPlayer.getInstance().stopPlay()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent must come first, because initEventAndData reads chatInfo and action from
        // getIntent.
        setIntent(intent)
        initEventAndData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the listener added in initEventAndData and ends the kit's chat session.
        TUIKit.removeIMEventListener(imEventListener)
        findViewById<ChatLayout>(R.id.chat_layout).exitChat()
    }

    /**
     * Intercepts touches that land on the send button and applies the chat quota. Any other touch
     * passes straight through.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        val sendBtn = findViewById<ChatLayout>(R.id.chat_layout)?.inputLayout?.findViewById<Button>(R.id.send_btn)

        if (sendBtn != null) {
            val position = IntArray(2)
            sendBtn.getLocationInWindow(position)
            val top = position[1]
            val left = position[0]
            val bottom = top + sendBtn.height
            val right = left + sendBtn.width
            val touchX = ev?.x?.toInt() ?: 0
            val touchY = ev?.y?.toInt() ?: 0

            // The button's bounds come from getLocationInWindow. The left edge itself is excluded
            // and the top edge is exclusive. Example: a button at left 900 and width 150 accepts x
            // values from 901 to 1049.
            if (left + 1 <= touchX && touchX < right && top < touchY && touchY < bottom) {
                if (ev?.action == MotionEvent.ACTION_DOWN){
                    // The refresh runs asynchronously, so the quota checks below use the value
                    // from the previous response. A zero result shows the limit text for later
                    // presses.
                    mViewModel.chatUserChatInfo("0", chatInfo?.id, CallBack.Builder<UserChatTA>({ t ->
                        userChatMessage = t
                        if (userChatMessage?.remaining_num == 0) {
                            showUnLockTips = true
                            //聊天解锁信息
                            MessageInfoUtil.isSend = userChatMessage?.is_send
                            MessageInfoUtil.remainingNum = userChatMessage?.remaining_num!!
                            MessageInfoUtil.sessionTime = userChatMessage?.chat_time!!

                            findViewById<ChatLayout>(R.id.chat_layout)?.inputLayout?.tvChatLimit?.apply {
                                this.visibility = View.VISIBLE
                                this.text = "今日免费聊天次数用关了，点我解锁"
                            }
                        }
                    }))
                    // 非客服会话时按当前会话条数发送自动提示消息
                    if (chatInfo?.id?.contains("kefu") != true){
                        // For a non-"kefu" chat with quota left or unlimited (-1), the male hint
                        // list is searched for an index equal to the current message count. The
                        // first match is sent as msgType 7. Example: after 3 sends, a hint with
                        // index 3 is sent.
                        if (userChatMessage?.remaining_num!! > 0 || userChatMessage?.remaining_num == -1) {
                            chatHintBean?.let {
                                for (bean in it.male) {
                                    val num=allSessionCount
                                    if (bean.index==num){
                                        val apply = TimApplyMessage()
                                        apply.msgType = 7
                                        apply.gifIndex = bean.index
                                        apply.send(chatInfo?.id, null)
                                        break
                                    }
                                }
                            }
                        }
                    }
                }
                // 是否限制聊天
                if (userChatMessage?.remaining_num!! > 0) {
                    if (window.superDispatchTouchEvent(ev)) {
                        if (ev?.action == MotionEvent.ACTION_DOWN) {
                            allSessionCount++
                        }
                        return true
                    }
                    onTouchEvent(ev)
                    return super.dispatchTouchEvent(ev)
                }
                if (userChatMessage?.remaining_num == -1) {
                    if (window.superDispatchTouchEvent(ev)) {
                        if (ev?.action == MotionEvent.ACTION_DOWN) {
                            allSessionCount++
                        }
                        return true
                    }
                    onTouchEvent(ev)
                    return super.dispatchTouchEvent(ev)
                }
                //限制
                if (!TimUnlockDialog.showUnLockDialog) {
                    TimUnlockDialog.newInstance(userChatMessage?.strone,userChatMessage?.strtwo,userChatMessage?.price,userChatMessage?.but_str,userChatMessage?.vip_but,chatInfo?.id).show(supportFragmentManager)
                }
                return false
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Handles results delivered under request code 188 with RESULT_OK. Each selected item is built
     * as a video or an image message, depending on its MIME type.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                188 -> {
                    if (data != null) {
                        val selectList = PictureSelector.obtainMultipleResult(data)
                        for (media in selectList) {
                            val result = PictureUtils.handleResult(media)
                            val info = if (PictureMimeType.isHasVideo(media.mimeType)) {
                                MessageInfoUtil.buildVideoMessage(
                                    result,
                                    result,
                                    media.width,
                                    media.height,
                                    media.duration
                                )
                            } else {
                                MessageInfoUtil.buildImageMessage(Uri.fromFile(File(result)), true)
                            }
                            // Without a message sender installed, the item is dropped silently.
                            // Otherwise the item is handed to beforeMessageSend and the keyboard
                            // is hidden.
                            findViewById<ChatLayout>(R.id.chat_layout)?.inputLayout?.messageSender?.let {
                                findViewById<ChatLayout>(R.id.chat_layout)?.inputLayout?.messageSender?.beforeMessageSend(
                                    info
                                )
                                findViewById<ChatLayout>(R.id.chat_layout)?.inputLayout?.hideSoftInput()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * After an unlock prompt, a fresh quota is fetched on return. The chat is reopened through
     * JumpUtil when the quota is no longer zero or no response body came back.
     */
    override fun onRestart() {
        super.onRestart()
        if (showUnLockTips == true) {
            mViewModel.chatUserChatInfo("1", chatInfo?.id, CallBack.Builder<UserChatTA>({ t ->
                userChatMessage = t
                if (userChatMessage == null || userChatMessage?.remaining_num != 0) {
                    chatInfo?.id?.let {
                        JumpUtil.jumpChatActivity(it, chatInfo?.chatName)
                    }
                }
            }))
        }
    }

    /**
     * Reopens the chat only if the unlock prompt was shown, without fetching the quota again.
     */
    fun refresh() {
        if (showUnLockTips == true) {
            chatInfo?.id?.let {
                JumpUtil.jumpChatActivity(it, chatInfo?.chatName)
            }
        }
    }
}
