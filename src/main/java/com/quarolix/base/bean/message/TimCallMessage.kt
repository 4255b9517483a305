/*
 * Carries video call signalling as a custom IM message. roomId, orderId, duration and an action
 * code are serialized with Gson and parsed back by convert2CustomMessage. sendMessage chooses the
 * offline push settings from action. send sends the built message once to one user and posts a
 * refresh on the message bus.
 */
package com.quarolix.base.bean.message

import android.net.Uri
import com.google.gson.Gson
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMCustomElem
import com.tencent.imsdk.TIMElem
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMMessageOfflinePushSettings
import com.tencent.imsdk.TIMValueCallBack
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil
import com.quarolix.base.R
import com.quarolix.base.bus.LiveDataBus
import com.quarolix.base.roomdata.XDatabase

class TimCallMessage : TimBaseMessage() {
    var roomId: Int = 0
    /**
     * Holds one of the VIDEO_CALL_ACTION codes. It starts at the unknown code, which turns offline
     * push off.
     */
    var action = -1
    var orderId = ""
    var duration = ""

    init {
        msgType = Custom_msg_call
    }

    companion object {
        //action
        const val VIDEO_CALL_ACTION_DIALING = 0 // 拨打
        const val VIDEO_CALL_ACTION_CANCEL = 1 // 取消
        const val VIDEO_CALL_ACTION_REJECT = 2 // 拒绝
        const val VIDEO_CALL_ACTION_NO_RESP = 3 // 无应答
        const val VIDEO_CALL_ACTION_CONNECTTING = 4 // 已接通
        const val VIDEO_CALL_ACTION_HANUGUP = 5 // 挂断
        const val VIDEO_CALL_ACTION_ONCALLING = 6 //忙线
        const val VIDEO_CALL_ACTION_UNKNOWN = -1 // unknown
        /**
         * Returns null for a non-custom element or for a payload that fails to parse; the error is
         * swallowed.
         */
        fun convert2CustomMessage(timElem: TIMElem?): TimCallMessage? {
            if (timElem is TIMCustomElem) {
                try {
                    val customMessage = Gson().fromJson(
                        String(timElem.data), TimCallMessage::class.java
                    )
                    return customMessage
                } catch (e: Exception) {
                }
            }
            return null
        }
    }

    override val sendMessage: MessageInfo
        get() {
            val customMessage = MessageInfoUtil.buildCustomMessage(
                com.google.gson.Gson().toJson(this),
                "[视频通话]"
            )
            val message = customMessage.timMessage
            //设置离线推送
            val settings = TIMMessageOfflinePushSettings()
            // Only dialing, hang-up and cancel enable offline push. Reject, no response,
            // connected, busy and unknown fall to the else branch with push disabled.
            when (action) {
                VIDEO_CALL_ACTION_DIALING -> {
                    val androidSettings: TIMMessageOfflinePushSettings.AndroidSettings = settings.androidSettings
                    // Dialing sets a ringtone for both platforms: a raw resource URI on Android
                    // and a sound file name on iOS. Unlike hang-up and cancel, this branch sets no
                    // ext.
                    val uri = Uri.parse("android.resource://com.x8.x8/" + R.raw.voip_called)
                    androidSettings.sound = uri
                    val iosSettings: TIMMessageOfflinePushSettings.IOSSettings = settings.iosSettings
                    iosSettings.sound = "voip_called.mp3"
                    settings.isEnabled = true
                    // The push title is the sender's stored nickname, which is null when no local
                    // user row exists.
                    settings.title = XDatabase.getAppDataBase()?.userDao()?.one()?.nickname
                    settings.descr = "向你发起视频电话请求"
                }
                VIDEO_CALL_ACTION_HANUGUP -> {
                    settings.isEnabled = true
                    settings.title = XDatabase.getAppDataBase()?.userDao()?.one()?.nickname
                    settings.descr = "挂断了视频电话"
                    settings.ext = getEXT().toByteArray()
                }
                VIDEO_CALL_ACTION_CANCEL -> {
                    settings.isEnabled = true
                    settings.title = XDatabase.getAppDataBase()?.userDao()?.one()?.nickname
                    settings.descr = "取消了视频电话"
                    settings.ext = getEXT().toByteArray()
                }
                else -> {
                    // Even when disabled, these settings are still attached to the message below.
                    settings.isEnabled = false
                }
            }
            message.offlinePushSettings = settings
            return customMessage
        }

    override fun send(toUserId: String?, callback: TIMValueCallBack<TIMMessage>?) {
        val conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, toUserId)
        // Read once so that the sent TIMMessage and the id taken from it are the same object.
        val info = sendMessage
        conversation.sendMessage(info.getTIMMessage(), callback)
        info.status = 2
        info.setId(info.getTIMMessage().getMsgId())
        LiveDataBus.get("messageRefresh", Boolean::class.java).post(true)
    }

    override fun toString(): String {
        // Leaves out action and msgType.
        return "TimCallMessage(roomId=$roomId, orderId='$orderId', duration='$duration')"
    }


}
