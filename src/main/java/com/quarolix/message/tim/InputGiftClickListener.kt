/*
 * Gift button click handler with the same forbidden and sealed checks as the call button. When
 * neither check blocks, it shows the activity's gift fragment as a custom input panel, creating
 * the fragment once and reusing it afterwards.
 */
package com.quarolix.message.tim

import android.view.View
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout
import com.quarolix.base.ui.gift.InputGiftFragment
import com.quarolix.base.utils.DialogUtil

class InputGiftClickListener(val layout: InputLayout, val activity: TimChatActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.canMessage?.let {
            if (it.is_forbidden == 1) {
                var message = it.forbidden_txt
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

            // The fragment stays null while chatInfo or its id is null, so a later click tries to
            // create it again.
            if (activity.giftFragment == null) {
                activity.giftFragment =
                    activity.chatInfo?.let { chatInfo -> chatInfo.id?.let { InputGiftFragment(activity.sex, it) } }
            }
            // The temporary flag is applied on every click, so a reused fragment picks up the
            // current value.
            activity.giftFragment?.isTemporary(activity.isTemporary)
            layout.showCustomInputFragment(activity.giftFragment)
        }
    }

}
