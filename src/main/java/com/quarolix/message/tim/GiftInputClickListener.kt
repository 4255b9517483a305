/*
 * Handles the gift button in the chat input. It reads the activity's canMessage state and shows a
 * muted or sealed alert when one applies; otherwise it shows the shared gift fragment as the
 * custom input panel. Nothing happens while canMessage is null.
 */
package com.quarolix.message.tim

import android.view.View
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout
import com.quarolix.base.ui.gift.InputGiftFragment
import com.quarolix.base.utils.DialogUtil

internal class GiftInputClickListener(
    private val inputLayout: InputLayout,
    private val activity: TimChatActivity
) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val message = activity.canMessage
        if (message != null) {
            when {
                // Muting is checked before sealing, so a user with both flags set only sees the
                // mute alert.
                message.is_forbidden == 1 -> {
                    var tip = message.forbidden_txt
                    // The plain forbidden_txt is replaced by the "|"-joined form only when the
                    // limit bar shows exactly "你已经被禁言".
                    if (inputLayout.tvChatLimit.text == "你已经被禁言")
                        tip = "${activity.canMessage?.forbidden_txt}|${activity.canMessage?.but}|100001"
                    DialogUtil.showAlertDialog(
                        activity, "提示", tip,
                        dismissListener = DialogDismissListener1
                    )
                }


                message.is_seal == 1 -> DialogUtil.showAlertDialog(
                    activity, "提示", message.seal_txt,
                    dismissListener = DialogDismissListener2
                )

                else -> {
                    // This is the same lazily created fragment cache that ChatUnlockClickListener
                    // uses. The temporary flag is refreshed on every tap.
                    if (activity.giftFragment == null) {
                        activity.giftFragment =
                            activity.chatInfo?.id?.let { InputGiftFragment(activity.sex, it) }

                    }
                    activity.giftFragment?.isTemporary(activity.isTemporary)
                    inputLayout.showCustomInputFragment(activity.giftFragment)

                }
            }
        }
    }


}
