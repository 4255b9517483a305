/*
 * Sends call-signaling messages to another user as TimCallMessage objects and opens the video room
 * once an invitation is delivered. call builds an invite keyed by the order id and starts
 * TRTCVideoRoomActivity only in the success callback. hangup clears the call notification, sends
 * the end message and reposts it on the "TrtcHangup" LiveDataBus channel for in-process observers.
 * busy sends one message without a callback.
 */
package com.quarolix.trtc

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.blankj.utilcode.util.LogUtils
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMValueCallBack
import com.quarolix.base.BaseApplication
import com.quarolix.base.bean.message.TimCallMessage
import com.quarolix.base.bean.trtc.UserSig
import com.quarolix.base.bus.LiveDataBus

object CallManager {

        @JvmStatic
        fun call(context: Context, userSig: UserSig, finish: (() -> Unit)? = null) {
            val message = TimCallMessage();
            message.msgType = 1
            message.action = 0
            // The room id is derived from the order id, and the activity start below converts it
            // the same way, so the caller joins the room the message announces.
            message.roomId = userSig.orderid.toInt()

           val myRoomId=userSig.orderid

            message.orderId=myRoomId
            message.send(
                userSig.obj_uid,
                object : TIMValueCallBack<TIMMessage> {
                    override fun onError(code: Int, desc: String) {
                        // On failure, finish still runs so the caller can release its waiting
                        // state, but no room is opened.
                        finish?.invoke()
                        LogUtils.iTag("TimCallMessage", "sendMessage fail:$code=$desc")
                    }

                    override fun onSuccess(timMessage: TIMMessage?) {
                        LogUtils.iTag("TimCallMessage", "sendMessage onSuccess")
                        TRTCVideoRoomActivity.start(context, userSig.orderid.toInt(), userSig, true)
                        finish?.invoke()
                    }

                })

        }

        @JvmStatic
        fun hangup(otherUid: String, duration: String, action: Int) {
            hideNotification()
            val message = TimCallMessage();
            message.msgType = 1
            message.duration = duration
            message.action = action
            message.send(otherUid, null)
            // Posted right after send without waiting for delivery, so observers are notified even
            // if the message never arrives.
            LiveDataBus.get("TrtcHangup", TimCallMessage::class.java).post(message)
        }
        @JvmStatic
        fun busy(otherUid: String) {
            val message = TimCallMessage();
            message.msgType = 1
            message.action = 6
            message.send(otherUid, null)

        }


    private fun hideNotification() {

        val application = BaseApplication.instance.application

        val manager =
            application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Android 8.0及以上Notification为必须属性
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.deleteNotificationChannel("视频通话")
        } else {
            manager.cancel(666)
        }

    }

}
