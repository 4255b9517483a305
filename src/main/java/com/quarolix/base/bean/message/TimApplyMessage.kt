/*
 * Turns an apply-style request into a custom IM message and back. The whole object is serialized
 * with Gson as the custom element's payload, and convert2CustomMessage parses such a payload into
 * a new instance. sendMessage builds the outgoing message with offline push always enabled. send
 * reads that message once, sends it to one user and then posts a refresh on the message bus.
 */
package com.quarolix.base.bean.message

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
import com.quarolix.base.bus.LiveDataBus
import com.quarolix.base.roomdata.XDatabase

class TimApplyMessage : TimBaseMessage() {
    init {
        msgType = Custom_msg_apply
    }

    companion object {
        /**
         * Values for applyType. This class only stores and sends the value and never branches on
         * it.
         */
        const val ApplyType_Info = 1
        const val ApplyType_Info_Agree = 2
        const val ApplyType_Info_Refused = 3
        const val ApplyType_Social = 4
        const val ApplyType_Social_Agree = 5
        const val ApplyType_Social_Refused = 6
        const val ApplyType_Gif = 7
        const val ApplyType_Unlock_Social = 8

        /**
         * Returns null when the element is not a custom element or its bytes fail to parse as
         * JSON. The exception is swallowed, so callers cannot tell the two cases apart.
         */
        fun convert2CustomMessage(timElem: TIMElem?): TimApplyMessage? {
            if (timElem is TIMCustomElem) {
                try {
                    val customMessage = Gson().fromJson(
                        String(timElem.data), TimApplyMessage::class.java
                    )
                    return customMessage
                } catch (e: Exception) {
                }
            }
            return null
        }
    }

    var applyType = 0
    var gifIndex = 0
    var gifString = ""
    var gifMsg = ""
    /**
     * Builds a fresh MessageInfo on every read, so the payload holds whatever the fields contain
     * at that moment.
     */
    override val sendMessage: MessageInfo
        get() {
            val customMessage = MessageInfoUtil.buildCustomMessage(
                com.google.gson.Gson().toJson(this),
                "[申请]"
            )
            val message = customMessage.timMessage
            //设置离线推送
            val settings = TIMMessageOfflinePushSettings()
            settings.isEnabled = true
            // The title is null when no local user row exists.
            settings.title = XDatabase.getAppDataBase()?.userDao()?.one()?.nickname
            settings.descr = customMessage.extra?.toString()
            settings.ext = getEXT().toByteArray()
            message.offlinePushSettings = settings
            return customMessage
        }

    override fun send(toUserId: String?, callback: TIMValueCallBack<TIMMessage>?) {
        val conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, toUserId)
        val info = sendMessage
        conversation.sendMessage(info.getTIMMessage(), callback)
        info.status = 2
        info.setId(info.getTIMMessage().getMsgId())
        LiveDataBus.get("messageRefresh", Boolean::class.java).post(true)
    }
}
