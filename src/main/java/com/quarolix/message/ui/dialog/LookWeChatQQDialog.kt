/*
 * Fetches a user's WeChat and QQ handles for a centered dialog and lets each one be copied.
 * initEventAndData requests them at once. It also wires both fields to repeat the request, until
 * lookWeChat replaces those listeners with copy actions or clears them. A failed request with code
 * 119 starts a payment safety check. Once that check passes a sign back, the request is repeated
 * with it. On success, a TimApplyMessage with applyType 8 is sent to the uid before the handles
 * are shown.
 */
package com.quarolix.message.ui.dialog

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.button.MaterialButton
import com.quarolix.base.bean.message.TimApplyMessage
import com.quarolix.base.bean.message.WeChatQQ
import com.quarolix.base.mv.mvvm.MvvmDialog
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.ui.vm.SafetyVerifyViewModel
import com.quarolix.base.utils.PaySafetyUtils
import com.quarolix.message.R
import com.quarolix.message.viewmodel.activity.ChatViewModel

class LookWeChatQQDialog: MvvmDialog<ChatViewModel>() {

    init {
        setGravity(Gravity.CENTER).setMargin(50)
    }

    override fun getLayout() = R.layout.message_dialog_look_wechat

    var sendCall:((String) -> Unit)? = null

    override fun initEventAndData() {
        arguments?.let {
            // Without a uid the block returns early, so nothing is requested and no listener is
            // attached, not even the one on the close button.
            val uid = it.getString("uid")?:return
            requireView().findViewById<TextView>(R.id.tv_wx).setOnClickListener { getWeChat(uid) }
            requireView().findViewById<TextView>(R.id.tv_qq).setOnClickListener { getWeChat(uid)}
            requireView().findViewById<MaterialButton>(R.id.btnSend).setOnClickListener { dismiss() }
            getWeChat(uid)
        }
    }

    private fun getWeChat(uid:String) {
        // Loading is shown here and hidden in both the success and the error callback of the first
        // request.
        showLoading()
        mViewModel?.getWeChatQQAsync(uid ,CallBack.Builder<WeChatQQ>({
            hideLoading()
            lookWeChat(it)
        }, {
            hideLoading()
            if (it?.code == 119) { //支付验证回调
                mActivity?.let {act ->
                    PaySafetyUtils.safetyPay(act ,it.data ,"解锁社交账号", mViewModel as SafetyVerifyViewModel?) {
                            sign ->
                        mViewModel?.getWeChatQQAsync(uid ,CallBack.Builder<WeChatQQ>({
                            TimApplyMessage().apply {
                                applyType = 8
                            }.send(uid ,null)
                            lookWeChat(it)
                        }),sign)
                    }
                }
            }
        }))
    }

    fun lookWeChat(data: WeChatQQ) {
        // An empty handle shows a placeholder and detaches the click listener. This also removes
        // the retry action set in initEventAndData.
        if (data.my_wechat.isNotEmpty())  {// 复制微信
            requireView().findViewById<TextView>(R.id.tv_wx).text = data.my_wechat
            requireView().findViewById<TextView>(R.id.tv_wx).setOnClickListener { // 复制微信
                // The handle is copied to the system clipboard as plain text and confirmed with a
                // short toast.
                val cm = it.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clipData = ClipData.newPlainText("Label", data.my_wechat)
                cm.setPrimaryClip(clipData)
                ToastUtils.showShort("微信号复制成功！")
            }
        } else {
            requireView().findViewById<TextView>(R.id.tv_wx).text = "未填写微信"
            requireView().findViewById<TextView>(R.id.tv_wx).setOnClickListener(null)
        }
        if (data.my_qq.isNotEmpty())  {// 复制QQ
            requireView().findViewById<TextView>(R.id.tv_qq).text = data.my_qq
            requireView().findViewById<TextView>(R.id.tv_qq).setOnClickListener { // 复制QQ
                val cm = it.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clipData = ClipData.newPlainText("Label", data.my_qq)
                cm.setPrimaryClip(clipData)
                ToastUtils.showShort("QQ号复制成功！")
            }
        } else {
            requireView().findViewById<TextView>(R.id.tv_qq).text = "未填写QQ"
            requireView().findViewById<TextView>(R.id.tv_qq).setOnClickListener(null)
        }
    }

    override fun getViewModelClass() = ChatViewModel::class.java

    companion object {
        @JvmStatic
        fun newInstance(uid: String): LookWeChatQQDialog {
            val dialog = LookWeChatQQDialog()
            val bundle = Bundle()
            bundle.putString("uid", uid)
            dialog.arguments = bundle
            return dialog
        }
    }
}
