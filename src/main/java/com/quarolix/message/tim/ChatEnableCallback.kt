/*
 * Applies a CanMessage result to an open TimChatActivity. It stores the result and a derived
 * temporary flag on the activity, then adjusts the hint view, the gift panel and the chat input. A
 * free result shows its is_txt text in the input hint for ten seconds and then hides it. In both
 * branches the lockChat1/lockChat2 views are revealed afterwards when showUnLockTips is true and
 * ChatManagerKit.sessionCount is positive. A sealed result rewrites the title bar and shows a
 * dialog that finishes the activity, and a forbidden result puts a notice in the hint view.
 */
package com.quarolix.message.tim

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatManagerKit
import com.quarolix.base.bean.message.CanMessage
import com.quarolix.base.skin.SkinManager
import com.quarolix.base.utils.DialogUtil
import com.quarolix.base.utils.JumpUtil
import com.quarolix.message.R

class ChatEnableCallback(
    private val chatActivity: TimChatActivity,
    private val hintView: TextView?
) : (CanMessage) -> Unit {
    override fun invoke(canMessage: CanMessage) {
        chatActivity.canMessage = canMessage
        // Any status other than 1 counts as temporary; for example, status 0 or 2 gives
        // isTemporary true.
        chatActivity.isTemporary = canMessage.status != 1

        // Women keep their own prompt (the real-person check) set by the chat.
        if (chatActivity.sex == 1) hintView?.text = "点我，送个小礼物即可聊天"
        // Status 1 hides the hint with INVISIBLE, so the view keeps its layout space; every other
        // status shows it.
        hintView?.visibility = if (canMessage.status == 1) View.INVISIBLE else View.VISIBLE
        // This must run after isTemporary is assigned so the gift panel receives the new value; a
        // null giftFragment is simply skipped.
        chatActivity.giftFragment?.isTemporary(chatActivity.isTemporary)
        // A null is_free takes the else branch, the same as any value other than 1.
        if (canMessage.is_free != null && canMessage.is_free == 1) {
            val inputHint = chatActivity.findViewById<ChatLayout>(R.id.chat_layout)?.inputLayout?.tvHint
            inputHint?.apply {
                visibility = View.VISIBLE
                text = canMessage.is_txt
                // This runs 10 000 ms later on the hint view's handler, so showUnLockTips and
                // sessionCount are read at that moment, not when the task is posted.
                postDelayed({
                    inputHint.visibility = View.GONE
                    if (chatActivity.showUnLockTips == true && ChatManagerKit.sessionCount > 0) {
                        val lockChat1 =
                            chatActivity.findViewById<ChatLayout>(R.id.chat_layout)?.inputLayout?.findViewById<TextView>(
                                R.id.lockChat1
                            )
                        val lockChat2 =
                            chatActivity.findViewById<ChatLayout>(R.id.chat_layout)?.inputLayout?.findViewById<TextView>(
                                R.id.lockChat2
                            )
                        // For example, a sessionCount of 3 puts the number 3 into this text.
                        lockChat1?.text = "小姐姐给你发送了${ChatManagerKit.sessionCount}消息，"
                        lockChat1?.visibility = View.VISIBLE
                        lockChat2?.visibility = View.VISIBLE
                    }

                }, 10 * 1000)
            }

        } else {

            val inputHint = chatActivity.findViewById<ChatLayout>(R.id.chat_layout)?.inputLayout?.tvHint
            // The task is posted only when the input hint view exists; if it is null, this path
            // never reveals the unlock views.
            inputHint?.postDelayed({
                if (chatActivity.showUnLockTips == true && ChatManagerKit.sessionCount > 0) {
                    val lockChat1 =
                        chatActivity.findViewById<ChatLayout>(R.id.chat_layout)?.inputLayout?.findViewById<TextView>(
                            R.id.lockChat1
                        )
                    val lockChat2 =
                        chatActivity.findViewById<ChatLayout>(R.id.chat_layout)?.inputLayout?.findViewById<TextView>(
                            R.id.lockChat2
                        )
                    lockChat1?.text = "小姐姐给你发送了${ChatManagerKit.sessionCount}消息，"
                    lockChat1?.visibility = View.VISIBLE
                    lockChat2?.visibility = View.VISIBLE
                }

            }, 500)

        }
        //如果封禁则弹出提示
        if (canMessage.is_seal == 1) {
            // Layout and titleBar are dereferenced directly on this path, so it needs chat_layout
            // to be present in the activity.
            val layout = chatActivity.findViewById<ChatLayout>(R.id.chat_layout)
            val title = layout.titleBar
            title.setTitle("该用户已被封禁", ITitleBarLayout.POSITION.MIDDLE)
            // Clears all four compound drawables from the middle title, leaving only its text.
            title.middleTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
            title.setBackgroundColor(
                SkinManager.getInstance().getColor(
                    R.color.colorWhite
                )
            )
            title.setRightIcon(R.drawable.message_icon_gerenziliao)
            // The right icon opens the user detail page for chatInfo.id, which may be null.
            title.setOnRightClickListener {
                JumpUtil.jumpUserDetailActivity(chatActivity, null, chatActivity.chatInfo?.id, 0)
            }
            // The dialog shows seal_txt with the but text on its button, and the listener finishes
            // the activity when that button is clicked.
            DialogUtil.showAlertDialog(
                title.context, "提示", canMessage.seal_txt, canMessage.but,
                null, false, false, null, false,
                DialogInterface.OnClickListener { _, _ -> chatActivity.finish() }
            )
        }
        //封禁后禁言
        if (canMessage.is_forbidden == 1) {
            val layout = chatActivity.findViewById<ChatLayout>(R.id.chat_layout)
            val title = layout.titleBar
            // This overrides whatever visibility and text the status and sex checks set earlier in
            // this call.
            hintView?.visibility = View.VISIBLE
            hintView?.text = "你已经被禁言"
        }

    }

}
