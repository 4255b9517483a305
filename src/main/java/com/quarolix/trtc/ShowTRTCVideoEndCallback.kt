/*
 * Handles the choice made on the end-of-call screen of TRTCVideoRoomActivity. Options 0 and 1
 * finish the activity, and 1 then opens a chat with chatUserDetail's id, tagged "order". Option 2
 * depends on the user's social accounts. When the user has neither QQ nor WeChat, it sends one
 * unlock application. When the accounts are hidden, it requests them through the view model. A
 * code-119 reply goes through PaySafetyUtils and is retried with the sign that comes back.
 */
package com.quarolix.trtc

import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.ToastUtils
import com.quarolix.base.bean.message.TimApplyMessage
import com.quarolix.base.bean.message.WeChatQQ
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.utils.JumpUtil
import com.quarolix.base.utils.PaySafetyUtils

class ShowTRTCVideoEndCallback(val activity: TRTCVideoRoomActivity) : Function1<Int, Unit> {
    // option: 0 closes, 1 opens the chat, 2 asks for or unlocks the social accounts
    override fun invoke(option: Int) {
        // Any other option value does nothing.
        when (option) {
            0 -> {
                activity.finish()
            }
            1 -> {
                activity.finish()
                // Without an id the activity still finishes, but no chat opens.
                activity.chatUserDetail?.id?.let {
                    JumpUtil.jumpChatActivityAction(
                        it,
                        activity.chatUserDetail?.nickname, "order"
                    )
                }
            }
            2 -> {
                if (activity.chatUserDetail?.is_there_qq() == 0 && activity.chatUserDetail?.is_there_wechat() == 0) {
                    // btnSend is set before the application is sent. Later taps then only show a
                    // toast, unless other code clears the flag.
                    if (!activity.btnSend) {
                        activity.btnSend = true
                        val msg = TimApplyMessage()
                        msg.applyType = 4
                        msg.send(activity.chatUserDetail?.id,ApplyTimCallback())
                    } else {
                        ToastUtils.showShort("解锁申请已发送至该用户！")
                    }
                } else {
                    // If the user has an account that is not hidden, nothing happens.
                    if (activity.chatUserDetail?.is_hidden_qq_wechat() == 1) {
                        // Success goes to UnlockResultCallback. The second lambda always hides the
                        // loading indicator, and it continues only for a non-null result with code
                        // 119.
                        activity.mViewModel.getWeChatQQAsync(
                            activity.chatUserDetail?.id,
                            CallBack.Builder(
                                UnlockResultCallback(this@ShowTRTCVideoEndCallback),
                                {
                                    activity.hideLoading()
                                    if (it != null) {
                                        // 119: payment has to be verified before unlocking
                                        if (it.code == 119) {

                                            // The retry passes the sign delivered by
                                            // PaySafetyUtils. On success it shows the unlocked
                                            // accounts.
                                            PaySafetyUtils.safetyPay(
                                                activity as AppCompatActivity,
                                                it.data,
                                                "解锁社交账号",
                                                activity.mViewModel!!,
                                                { sign ->
                                                    activity.mViewModel.getWeChatQQAsync(
                                                        activity.chatUserDetail?.id,
                                                        CallBack.Builder<WeChatQQ>({ data ->
                                                            activity.chatUserDetail?.apply {
                                                                // Nothing is shown if chatUserDetail is null by the
                                                                // time the retry answers.
                                                                activity.showTipsByUnlockSocial(
                                                                    nickname,
                                                                    id,
                                                                    data
                                                                )
                                                            }
                                                        }),
                                                        sign = sign
                                                    )
                                                })

                                        }
                                    }
                                })
                        )

                    }
                }
            }
        }
    }

}
