/*
 * Sends a gift as a custom IM message. Gift id, name, cover images, money and isTemporary are
 * serialized with Gson into the payload, and convert2CustomMessage parses them back. sendMessage
 * always turns offline push on, with the sender's nickname as the title. send sends the message
 * once to one user and then posts a refresh on the message bus.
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

class TimGiftMessage : TimBaseMessage() {
    var giftId = ""
    var giftName = ""
    var cover = ""
    var minCover = ""
    var money = ""
    var isTemporary = ""

    init {
        msgType = Custom_msg_gift
    }

    override fun toString(): String {
        // isTemporary and msgType are left out of this text.
        return "TimGiftMessage(giftId='$giftId', giftName='$giftName', cover='$cover', minCover='$minCover', money='$money')"
    }

    companion object {
        /**
         * Returns null for a non-custom element or an unparsable payload; the parse error is
         * swallowed.
         */
        fun convert2CustomMessage(timElem: TIMElem?): TimGiftMessage? {
            if (timElem is TIMCustomElem) {
                try {
                    val customMessage = Gson().fromJson(
                        String(timElem.data), TimGiftMessage::class.java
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
                "[礼物]"
            )
            val message = customMessage.timMessage
            //设置离线推送
            val settings = TIMMessageOfflinePushSettings()
            settings.isEnabled = true
            settings.title = XDatabase.getAppDataBase()?.userDao()?.one()?.nickname
            // The push text is the same fixed label as the message summary above, so it never
            // names the gift.
            settings.descr = "[礼物]"
            settings.ext = getEXT().toByteArray()
            message.offlinePushSettings = settings
            return customMessage
        }

    override fun send(toUserId: String?, callback: TIMValueCallBack<TIMMessage>?) {
        val conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, toUserId)
        // Read once because each access of sendMessage builds a new message. This way the id set
        // below belongs to the message actually sent.
        val info = sendMessage
        conversation.sendMessage(info.getTIMMessage(), callback)
        info.status = 2
        info.setId(info.getTIMMessage().getMsgId())
        LiveDataBus.get("messageRefresh", Boolean::class.java).post(true)
    }


}
