/*
 * Turns a location (description, longitude, latitude) into a custom IM message and back:
 * sendMessage serializes the object to JSON with offline-push settings, send delivers it over a
 * one-to-one conversation, and convert2CustomMessage rebuilds an instance from a received custom
 * element.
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
import com.quarolix.base.roomdata.XDatabase

class TimLocationMessage:TimBaseMessage() {

    var desc = ""
    var longitude = ""
    var latitude = ""

    init {
        msgType=5;
    }

    /**
     * A getter, so every read builds a new MessageInfo and queries the database again; the push
     * title is null if the database, user or nickname is missing.
     */
    override val sendMessage: MessageInfo get() {
        val data = MessageInfoUtil.buildCustomMessage(Gson().toJson(this), "[位置]")
        val timMessage = data.timMessage
        val timOfflinePushSettings = TIMMessageOfflinePushSettings()
        timOfflinePushSettings.isEnabled = true
        val database = XDatabase.getAppDataBase()
        timOfflinePushSettings.title = database?.userDao()?.one()?.nickname
        timOfflinePushSettings.descr = "[位置]"
        timOfflinePushSettings.ext = getEXT().toByteArray()
        timMessage.offlinePushSettings = timOfflinePushSettings
        return data
    }

    override fun send(toUserId: String?, callBack: TIMValueCallBack<TIMMessage>?) {
        // Read once so that the status and id set below land on the same MessageInfo whose
        // TIMMessage was sent.
        val message = sendMessage
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, toUserId).sendMessage(message.timMessage, callBack)
        message.status = 2
        message.id = message.timMessage.msgId
    }



    companion object {
        /**
         * Yields null for elements that are not TIMCustomElem and for bytes that fail JSON
         * parsing, because the exception is swallowed.
         */
        fun convert2CustomMessage(elem: TIMElem): TimLocationMessage? {
            if (elem is TIMCustomElem) {
                try {
                    return Gson().fromJson(String(elem.data), TimLocationMessage::class.java)
                } catch (e: Exception) {
                }
            }
            return null
        }
    }
}
