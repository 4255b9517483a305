/*
 * Routes a click on a chat tip to one of four actions, chosen by the exact text in tipsText3:
 * video_chat, social_account, order or gift. All state comes from owner.activity. canMessage
 * blocks video and gift with forbidden and sealed alerts that end the click, sex picks between
 * sending an apply message or opening a dialog, and giftFragment is built once and reused. The
 * video path asks for camera and microphone, fetches a user sig from mViewModel and starts the
 * call through CallManager, retrying after PaySafetyUtils when the server answers 119.
 */
package com.quarolix.message.tim

import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMValueCallBack
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout
import com.quarolix.base.bean.message.TimApplyMessage
import com.quarolix.base.bean.order.OrderInfo
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.ui.gift.InputGiftFragment
import com.quarolix.base.utils.DialogUtil
import com.quarolix.base.utils.JumpUtil
import com.quarolix.base.utils.PaySafetyUtils
import com.quarolix.base.utils.PermissionHelper
import com.quarolix.message.R
import com.quarolix.message.ui.dialog.SendMyWeChatQQDialog
import com.quarolix.trtc.CallManager

internal class TipsClickListener(private val owner: CustomMessageDrawListener, private val tipsText3: TextView) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Each branch matches tipsText3's text exactly, and any other text leaves the click with
        // no effect.
        if (tipsText3.text == "video_chat") {
            // With canMessage null nothing happens; otherwise the forbidden check runs before the
            // sealed check, and either one ends onClick through return.
            owner.activity.canMessage?.let { message ->
                val limit = owner.activity.findViewById<ChatLayout>(R.id.chat_layout)?.inputLayout?.getTvChatLimit()
                if (message.is_forbidden == 1) {
                    // Only when the limit label shows exactly the muted notice is the text built
                    // as forbidden_txt|but|100001, so "A" and "B" give "A|B|100001"; a missing
                    // label falls back to forbidden_txt alone.
                    val txt = if (limit?.text == "你已经被禁言") {
                        owner.activity.canMessage?.forbidden_txt + "|" + owner.activity.canMessage?.but + "|100001"
                    } else {
                        message.forbidden_txt
                    }
                    DialogUtil.showAlertDialog(owner.activity, "提示", txt, dismissListener = DialogDismissListener1)
                    return
                }

                if (message.is_seal == 1) {
                    DialogUtil.showAlertDialog(owner.activity, "提示", message.seal_txt, dismissListener = DialogDismissListener2)
                    return
                }
                PermissionHelper.requestCameraAndMic({
                    // Loading is hidden again in both the success and the error callback below.
                    owner.activity.showLoading()
                    owner.activity.chatInfo?.let { chatInfo ->
                        owner.activity.mViewModel.getUserSigAsync(chatInfo.id, CallBack.Builder({ userSig ->
                            owner.activity.hideLoading()
                            CallManager.call(owner.activity, userSig)
                        }, {
                            owner.activity.hideLoading()
                            // code 119: a safety verification is required before the call
                            if (it?.code == 119) {
                                // After the safety step, the user sig is requested again with the
                                // value that step returns. LocationCallSigAction handles the result.
                                // Errors other than 119 only hide the loading.
                                PaySafetyUtils.safetyPay(owner.activity, it.data, "视频通话", owner.activity.mViewModel) {
                                    owner.activity.mViewModel.getUserSigAsync(chatInfo.id, CallBack.Builder(LocationCallSigAction(owner.activity)),it)

                                }
                            }
                        }))
                    }
                })
            }
        } else if (tipsText3.text == "social_account") {
            // When sex is 1, an apply message of type 4 is sent to the chat id; any other value
            // opens SendMyWeChatQQDialog for that id directly.
            if (owner.activity.sex == 1) {
                TimApplyMessage().run {
                    applyType = 4
                    send(owner.activity.chatInfo?.id, object : TIMValueCallBack<TIMMessage> {
                        override fun onSuccess(timMessage: TIMMessage?) {
                            ToastUtils.showShort("已发送申请，等待对方同意！")
                        }

                        override fun onError(code: Int, msg: String?) {
                            // A null error message shows no toast.
                            msg?.let { ToastUtils.showShort(it) }
                        }
                    })
                }
            } else {
                // A null chat id opens no dialog.
                owner.activity.chatInfo?.id?.let { id ->
                    SendMyWeChatQQDialog.newInstance(id).run {
                        show(owner.activity.supportFragmentManager)
                    }
                }
            }
        } else if (tipsText3.text == "order") {
            // Only sex 1 acts here; for any other value the order tip does nothing.
            if (owner.activity.sex == 1) {
                // The order screen receives a fresh OrderInfo whose only field set here is
                // targetUser.
                JumpUtil.jumpCreateOrderDetailActivity(OrderInfo().apply {
                    targetUser = owner.activity.chatUserDetail
                })
            }
        } else if (tipsText3.text == "gift") {
            // Read once before the sex split so both branches below compare against the same
            // label.
            val txt_chat_limit = owner.activity.findViewById<ChatLayout>(R.id.chat_layout)?.inputLayout?.getTvChatLimit()
            if (owner.activity.sex == 1) {
                owner.activity.canMessage?.let { message ->
                    if (message.is_forbidden == 1) {
                        // The same muted-label rule as in the video branch decides between the
                        // composite text and the plain text.
                        var forbidden_txt = message.forbidden_txt
                        if (txt_chat_limit?.text == "你已经被禁言") {
                            forbidden_txt = owner.activity.canMessage?.forbidden_txt + "|" + owner.activity.canMessage?.but + "|100001"
                        }
                        DialogUtil.showAlertDialog(owner.activity, "提示", forbidden_txt, dismissListener = DialogDismissListener3)
                        return
                    }

                    if (message.is_seal == 1) {
                        DialogUtil.showAlertDialog(owner.activity, "提示", message.seal_txt, dismissListener = DialogDismissListener4)
                        return
                    }
                    // The fragment is built once, stored on the activity and reused by later
                    // clicks; with no chat id it stays null, and null is then passed to
                    // showCustomInputFragment.
                    if (owner.activity.giftFragment == null) {
                        owner.activity.giftFragment = owner.activity.chatInfo?.id?.let { InputGiftFragment(owner.activity.sex, it) }
                    }
                    // Called on every click so a reused fragment picks up the current isTemporary
                    // value.
                    owner.activity.giftFragment?.isTemporary(owner.activity.isTemporary)
                    owner.activity.findViewById<ChatLayout>(R.id.chat_layout)?.inputLayout?.showCustomInputFragment(owner.activity.giftFragment)
                }
            } else {
                // Same checks and gift display as the sex 1 branch, differing only in the dismiss
                // listeners passed to the alerts.
                owner.activity.canMessage?.let { message ->
                    if (message.is_forbidden == 1) {
                        var forbidden_txt = message.forbidden_txt
                        if (txt_chat_limit?.text == "你已经被禁言") {
                            forbidden_txt = owner.activity.canMessage?.forbidden_txt + "|" + owner.activity.canMessage?.but + "|100001"
                        }
                        DialogUtil.showAlertDialog(owner.activity, "提示", forbidden_txt, dismissListener = DialogDismissListener5)
                        return
                    }

                    if (message.is_seal == 1) {
                        DialogUtil.showAlertDialog(owner.activity, "提示", message.seal_txt, dismissListener = DialogDismissListener6)
                        return
                    }
                    if (owner.activity.giftFragment == null) {
                        owner.activity.giftFragment = owner.activity.chatInfo?.id?.let { InputGiftFragment(owner.activity.sex, it) }
                    }
                    owner.activity.giftFragment?.isTemporary(owner.activity.isTemporary)
                    owner.activity.findViewById<ChatLayout>(R.id.chat_layout)?.inputLayout?.showCustomInputFragment(owner.activity.giftFragment)
                }
            }
        }
    }
}
