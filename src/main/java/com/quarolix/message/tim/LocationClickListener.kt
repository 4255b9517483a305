/*
 * Lets the user pick a point on a map and sends it as a location message once location permission
 * is granted. It registers a result callback on the input layout's "more" fragment and then
 * launches MapPickerActivity from that fragment. When the callback receives the returned Intent,
 * it builds either a plain location element, for system chats, or a custom TimLocationMessage. The
 * custom message's send callback updates its status and posts a messageRefresh event.
 */
package com.quarolix.message.tim

import android.content.Intent
import android.view.View
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMLocationElem
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMValueCallBack
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout
import com.tencent.qcloud.tim.uikit.utils.ToastUtil
import com.quarolix.base.bean.message.TimLocationMessage
import com.quarolix.base.bus.LiveDataBus
import com.quarolix.base.utils.PermissionHelper
import com.quarolix.message.ui.activity.MapPickerActivity

internal class LocationClickListener(
    private val inputLayout: InputLayout,
    private val activity: TimChatActivity
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // All of this runs only from the grant callback, so no picker opens without location
        // permission.
        PermissionHelper.requestLocation({
            val intent = Intent(activity, MapPickerActivity::class.java)
            intent.putExtra("sendLocation", true)
            // 地图选点返回后发送位置消息
            inputLayout.inputMoreFragment.setCallback(object : IUIKitCallBack {
                override fun onSuccess(data: Any?) {
                    // Results that are not an Intent are ignored; the keyboard is not hidden in
                    // that case.
                    if (data is Intent) {
                        // System chats send a standard location element to the C2C conversation
                        // with a null callback, so no status update or refresh follows.
                        if (activity.isSys) {
                            val message =
                                TIMMessage()
                            val location =
                                TIMLocationElem()
                            // Missing extras fall back to 0.0; for example, an absent latitude
                            // sends coordinates at 0.0.
                            location.latitude = data.getDoubleExtra("latitude", 0.0)
                            location.longitude = data.getDoubleExtra("longitude", 0.0)
                            location.desc = data.getStringExtra("street")
                            message.addElement(location)
                            TIMManager.getInstance()
                                .getConversation(
                                    TIMConversationType.C2C,
                                    activity.chatInfo?.id
                                )
                                .sendMessage(message, null)
                        } else {
                            // The custom message stores the coordinates as strings, so 31.2
                            // becomes "31.2", and a null street becomes "".
                            val mMessage = TimLocationMessage().apply {
                                latitude = data.getDoubleExtra("latitude", 0.0).toString()
                                longitude = data.getDoubleExtra("longitude", 0.0).toString()
                                desc = data.getStringExtra("street") ?: ""
                            }
                            mMessage.send(activity.chatInfo?.id,
                                object : TIMValueCallBack<TIMMessage> {
                                    override fun onError(p0: Int, p1: String?) {
                                        // The error path sets status 3 on the wrapped message, and
                                        // the success path below sets 2 and also records the
                                        // msgId.
                                        mMessage.sendMessage.setStatus(3)
                                        LiveDataBus.get("messageRefresh", Boolean::class.java)
                                            .post(true)
                                    }

                                    override fun onSuccess(p0: TIMMessage?) {
                                        mMessage.sendMessage.setStatus(2)
                                        mMessage.sendMessage.setId(p0?.msgId)
                                        // Both outcomes post true on "messageRefresh" so that
                                        // observers redraw the message list with the new status.
                                        LiveDataBus.get("messageRefresh", Boolean::class.java)
                                            .post(true)
                                    }


                                })

                        }
                        // This runs after either send has only been started, not after it
                        // completes.
                        inputLayout.hideSoftInput()

                    }
                }

                override fun onError(module: String?, errCode: Int, errMsg: String?) {
                    ToastUtil.toastLongMessage(errMsg)
                }
            })

            // The activity is launched from inputMoreFragment with request code 1013, so its
            // result comes back through that fragment to the callback set above.
            inputLayout.inputMoreFragment.startActivityForResult(intent, 1013)
        })
    }
}
