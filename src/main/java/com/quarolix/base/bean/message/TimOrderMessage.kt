/*
 * Carries an order's id, themes, poi id, time and price as a custom IM message; sendMessage builds
 * the JSON payload with offline-push settings, send delivers it over a one-to-one conversation and
 * then signals a refresh, and convert2CustomMessage restores an instance from a received custom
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
import com.quarolix.base.bus.LiveDataBus
import com.quarolix.base.roomdata.XDatabase

/**
 *  订单消息
 */

class TimOrderMessage:TimBaseMessage() {

    var orderID = ""
    var themes = ""
    var poiId = ""
    var time = ""
    var price = ""

    init {
        msgType=2
    }

    /**
     * Built anew on each access; the push title comes from the stored user's nickname and stays
     * null when the database or user is absent.
     */
    override val sendMessage: MessageInfo get() {
        val data = MessageInfoUtil.buildCustomMessage(Gson().toJson(this), "[订单]")
        val timMessage = data.timMessage
        val timOfflinePushSettings = TIMMessageOfflinePushSettings()
        timOfflinePushSettings.isEnabled = true
        val database = XDatabase.getAppDataBase()
        timOfflinePushSettings.title = database?.userDao()?.one()?.nickname
        timOfflinePushSettings.descr = "[订单]"
        timOfflinePushSettings.ext = getEXT().toByteArray()
        timMessage.offlinePushSettings = timOfflinePushSettings
        return data
    }

    override fun send(toUserId: String?, callBack: TIMValueCallBack<TIMMessage>?) {
        val message = sendMessage
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, toUserId).sendMessage(message.timMessage, callBack)
        message.status = 2
        message.id = message.timMessage.msgId
        // Posted right after the send call is made, not from the callback, so observers of
        // "messageRefresh" are notified independently of what callBack later reports.
        LiveDataBus.get("messageRefresh", Boolean::class.java).post(true)
    }



    companion object {
        /**
         * Swallows parse errors, returning null for them and for any element that is not a
         * TIMCustomElem.
         */
        fun convert2CustomMessage(elem: TIMElem): TimOrderMessage? {
            if (elem is TIMCustomElem) {
                try {
                    return Gson().fromJson(String(elem.data), TimOrderMessage::class.java)
                } catch (e: Exception) {
                }
            }
            return null
        }
    }
}
