/*
 * Holds the shared shape of the custom IM messages: a msgType tag, a Gson round trip between the
 * object and the custom element payload, a one-to-one send path and the push extension JSON.
 * Subclasses set msgType in init and override sendMessage to add offline push settings. send
 * relies on that getter being read exactly once per send.
 */
package com.quarolix.base.bean.message

import com.google.gson.Gson
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMCustomElem
import com.tencent.imsdk.TIMElem
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMValueCallBack
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil
import com.quarolix.base.bus.LiveDataBus
import com.quarolix.base.roomdata.XDatabase
import org.json.JSONException
import org.json.JSONObject

open class TimBaseMessage {


    companion object {
        //自定义消息类型
        const val Custom_msg_unknown = -1
        const val Custom_msg_gift = 0
        const val Custom_msg_call = 1
        const val Custom_msg_order = 2
        const val Custom_msg_apply = 3
        const val Custom_msg_System = 4
        const val Custom_msg_Location = 5
        const val Custom_msg_userCard = 6
        const val Custom_msg_tip = 7


        /**
         * Maps only msgType from the payload, because Gson skips JSON fields that have no matching
         * property here. Returns null on a non-custom element or on bad JSON.
         */
        fun convert2CustomMessage(timElem: TIMElem?): TimBaseMessage? {
            if (timElem is TIMCustomElem) {
                try {
                    val customMessage = Gson().fromJson(
                        String(timElem.data), TimBaseMessage::class.java
                    )
                    return customMessage
                } catch (e: Exception) {
                }
            }
            return null
        }
    }

    var msgType = Custom_msg_unknown


    /**
     * The base payload carries no offline push settings.
     */
    open val sendMessage: MessageInfo
        get() {
            val customMessage = MessageInfoUtil.buildCustomMessage(
                com.google.gson.Gson().toJson(this),
                "[自定义消息]"
            )
            return customMessage
        }

    open fun send(toUserId: String?, callback: TIMValueCallBack<TIMMessage>?) {
        val conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, toUserId)
        // Read once because each access of sendMessage builds a new MessageInfo. A second read
        // would carry a different TIMMessage whose id was never sent. The status and id below are
        // set right after the send call, without waiting for the callback.
        val message = sendMessage
        conversation.sendMessage(message.getTIMMessage(), callback)
        message.status = 2
        message.setId(message.getTIMMessage().getMsgId())
        LiveDataBus.get("messageRefresh", Boolean::class.java).post(true)
    }


    fun getEXT(): String {
        // Example: a stored user with uid u1 and nickname N gives
        // {"conversationID":"u1","conversationNM":"N"}. With no stored user, the id falls back to
        // the SDK login user. JSONObject.put removes a key for a null value, so conversationNM is
        // left out.
        var jsonObject = JSONObject()
        try {
            val currentUser = XDatabase.getAppDataBase()?.userDao()?.one()
            jsonObject.put("conversationID", currentUser?.uid ?: TIMManager.getInstance().loginUser)
            jsonObject.put("conversationNM", currentUser?.nickname)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObject.toString()
    }



}
