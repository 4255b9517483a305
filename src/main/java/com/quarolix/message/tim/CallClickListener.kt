/*
 * Gates the call button on the activity's canMessage state. A forbidden or sealed state shows an
 * alert and stops. Otherwise camera and microphone permission is requested with
 * RequestCallSigAction, which starts the signature request and the call.
 */
package com.quarolix.message.tim

import android.view.View
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout
import com.quarolix.base.utils.DialogUtil
import com.quarolix.base.utils.PermissionHelper

class CallClickListener(val layout: InputLayout, val activity: TimChatActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.canMessage?.let {
            if (it.is_forbidden == 1) {
                var message = it.forbidden_txt
                // The but field and a fixed code are appended, separated by pipes, only when the
                // limit label shows exactly this text.
                if (layout.tvChatLimit.text == "你已经被禁言") {
                    message = it.forbidden_txt + "|" + it.but + "|100001"
                }
                DialogUtil.showAlertDialog(activity, "提示", message) {
                    it.dismiss()
                }
                return
            }


            if (it.is_seal == 1) {
                DialogUtil.showAlertDialog(activity, "提示", it.seal_txt) {
                    it.dismiss()
                }
                return
            }
            PermissionHelper.requestCameraAndMic(RequestCallSigAction(this))
        }
    }

}
