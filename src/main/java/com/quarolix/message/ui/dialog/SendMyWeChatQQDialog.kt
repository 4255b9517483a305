/*
 * A centred dialog that sends the user's own social accounts to the chat peer whose uid is in the
 * arguments. On start it loads the price bean and prefills both fields from getWeChatQQAsync. Send
 * needs at least one non-empty field. It then saves both fields as JSON through the view model,
 * and only after that succeeds does it send a TimApplyMessage, fire sendCall and dismiss. Tapping
 * the price row opens MessageSocialDialog with the cached bean, and the amount chosen there is
 * pushed back through updateCallBack.
 */
package com.quarolix.message.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.JsonObject
import com.tencent.qcloud.tim.uikit.utils.ToastUtil
import com.quarolix.base.bean.message.SocialPhotoBean
import com.quarolix.base.bean.message.TimApplyMessage
import com.quarolix.base.bean.message.WeChatQQ
import com.quarolix.base.mv.mvvm.MvvmDialog
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.utils.UserUtil
import com.quarolix.message.R
import com.quarolix.message.viewmodel.activity.ChatViewModel

class SendMyWeChatQQDialog : MvvmDialog<ChatViewModel>() {
    /**
     * Runs only after the save call reports success, never on cancel.
     */
    var sendCall: (() -> Unit)? = null

    init {
        setGravity(Gravity.CENTER).setMargin(10)
    }

    override fun getLayout(): Int {
        return R.layout.message_dialog_send_wechat
    }

    companion object {
        @JvmStatic
        fun newInstance(uid: String): SendMyWeChatQQDialog {
            val bundle = Bundle().apply {
                putString("uid", uid)
            }
            return SendMyWeChatQQDialog().apply {
                arguments = bundle
            }
        }
    }

    /**
     * Stays null until getSocialAndPhotoMoney returns, and until then tapping the price row does
     * nothing.
     */
    private var socialPhotoBean: SocialPhotoBean? = null

    override fun initEventAndData() {
        val uid = arguments?.getString("uid")

        mViewModel?.getSocialAndPhotoMoney(CallBack.Builder({
            socialPhotoBean = it
            requireView().findViewById<TextView>(R.id.socialMoney).text =
                    "${socialPhotoBean?.social_money}金币"
        }))

        // my weChat,qq
        mViewModel?.getWeChatQQAsync(UserUtil.getUid(), object :CallBack<WeChatQQ>(){
                                         // Prefills with the accounts stored for
                                         // UserUtil.getUid(), not for the peer uid from the
                                         // arguments.
                                         override fun onSuccess(data: WeChatQQ) {
                                             requireView().findViewById<TextInputEditText>(R.id.edit1).setText(data.my_wechat)
                                             requireView().findViewById<TextInputEditText>(R.id.edit2).setText(data.my_qq)
                                         }
                                     })

        requireView().findViewById<MaterialButton>(R.id.btnCancel).setOnClickListener {
            KeyboardUtils.hideSoftInput(it)
            dismiss()
        }
        requireView().findViewById<MaterialButton>(R.id.btnSend).setOnClickListener {
            // Rejects only when both fields are empty, so either one alone is enough.
            if (requireView().findViewById<TextInputEditText>(R.id.edit1).text.isNullOrEmpty() && requireView().findViewById<TextInputEditText>(R.id.edit2).text.isNullOrEmpty()){
                ToastUtils.showShort("请至少输入一种社交账号！")
                return@setOnClickListener
            }
            mViewModel?.run {
                val jsonObject = JsonObject()
                jsonObject.addProperty("my_wechat", "${requireView().findViewById<TextInputEditText>(R.id.edit1).text}")
                jsonObject.addProperty("my_qq", "${requireView().findViewById<TextInputEditText>(R.id.edit2).text}")
                // For example, {"my_wechat":"abc","my_qq":""} when only the first field is filled.
                val pushData = jsonObject.toString()
                save(pushData, CallBack.Builder({
                    val im = TimApplyMessage()
                    im.applyType = 5
                    // The receiver is the uid from newInstance, and the message goes out only
                    // after save succeeded.
                    im.send(uid, null)

                    sendCall?.invoke()

                    KeyboardUtils.hideSoftInput(requireView().findViewById<MaterialButton>(R.id.btnSend))
                    dismiss()
                    ToastUtils.showLong("已发送社交账号至对方")
                }))
            }
        }

        requireView().findViewById<LinearLayout>(R.id.socialLinear).setOnClickListener {
           socialPhotoBean?.let {
               // Passes the cached amount and list so the picker opens with the current amount
               // highlighted. The picker's callback feeds updateCallBack.
               val dialog = MessageSocialDialog.newInstance(it.social_money,it.social_money_list)
                   .setOnCallbackListener { updateCallBack(it) }
               dialog.show(childFragmentManager)
           }
        }
    }

    override fun getViewModelClass(): Class<ChatViewModel> {
        return ChatViewModel::class.java
    }

    /**
     * The server answer "1" counts as success; any other value leaves the label unchanged. On
     * success, the cached bean is updated as well, so reopening the picker highlights the new
     * amount.
     */
    fun updateCallBack(money: Int) {
        mViewModel?.updateSocialAndPhotoMoney(money.toString(), CallBack.Builder({
            if (it == "1") {
                socialPhotoBean?.social_money = money
                requireView().findViewById<TextView>(R.id.socialMoney).text =
                        "${money}金币"
                ToastUtil.toastShortMessage("修改成功")
            } else {
                ToastUtil.toastShortMessage("修改失败")
            }
        }))
    }

}
