/*
 * Handles taps on the chat-limit bar. It picks an action from the exact text currently shown in
 * tvChatLimit and from the user's sex: a muted user gets an alert, a user out of free chats gets
 * an unlock dialog, and users of sex 1 otherwise get the gift panel. Everyone else is sent to the
 * prove screen.
 */
package com.quarolix.message.tim

import android.view.View
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout
import com.quarolix.base.ui.gift.InputGiftFragment
import com.quarolix.base.utils.DialogUtil
import com.quarolix.base.utils.JumpUtil
import com.quarolix.message.R

internal class ChatUnlockClickListener(
    private val inputLayout: InputLayout,
    private val activity: TimChatActivity
) : View.OnClickListener {
    override fun onClick(v: View) {

        // The branches rely on exact string equality with text set elsewhere, so rewording that
        // text silently changes which branch runs.
        if (inputLayout.tvChatLimit.text == "你已经被禁言") {
            // The alert text joins forbidden_txt, but and 100001 with "|". Because of Kotlin
            // string templates, a null canMessage gives "null|null|100001".
            DialogUtil.showAlertDialog(
                v.context, "提示",
                "${activity.canMessage?.forbidden_txt}|${activity.canMessage?.but}|100001"
            )
        } else if (inputLayout.tvChatLimit.text == "今日免费聊天次数用关了，点我解锁") {
            // The dialog takes every field from userChatMessage and the chat id; any of them may
            // be null here.
            TimUnlockDialog.newInstance(
                activity.userChatMessage?.strone,
                activity.userChatMessage?.strtwo,
                activity.userChatMessage?.price,
                activity.userChatMessage?.but_str,
                activity.userChatMessage?.vip_but,
                activity.chatInfo?.id
            ).show(activity.supportFragmentManager)

        } else if (activity.sex == 1) {
            // The gift fragment is created once and cached on the activity, where
            // GiftInputClickListener shares it. It stays null while chatInfo has no id.
            if (activity.giftFragment == null) {
                activity.giftFragment =
                    activity.chatInfo?.id?.let { InputGiftFragment(activity.sex, it) }

            }
            activity.giftFragment?.isTemporary(activity.isTemporary)
            // This path looks the input layout up through the ChatLayout view rather than using
            // the constructor's inputLayout.
            val chatLayout = activity.findViewById<ChatLayout>(R.id.chat_layout)
            chatLayout?.inputLayout?.showCustomInputFragment(activity.giftFragment)


        } else {
            JumpUtil.jumpProveActivity()
        }
    }

}
