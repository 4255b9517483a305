/*
 * Lets the user edit their WeChat and QQ accounts and their social price in a centered dialog. On
 * setup, the view model loads the current price and the saved accounts into the views. Save posts
 * both fields as JSON, then runs onSaved and dismisses. The price link opens a child dialog, and
 * its chosen value goes through updateCallBack.
 */
package com.quarolix.user.ui.dialog

import android.view.Gravity
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.JsonObject
import com.blankj.utilcode.util.ToastUtils
import com.tencent.qcloud.tim.uikit.utils.ToastUtil
import com.quarolix.base.bean.message.SocialPhotoBean
import com.quarolix.base.bean.message.WeChatQQ
import com.quarolix.base.mv.mvvm.MvvmDialog
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.utils.UserUtil
import com.quarolix.base.utils.md5.MD5
import com.quarolix.user.R
import com.quarolix.user.viewmodel.dialog.SetUserWxViewModel

class SetMyWeChatQQDialog : MvvmDialog<SetUserWxViewModel>() {
    /**
     * Set only by newInstance; while it is null, a successful save just dismisses.
     */
    private var onSaved: (() -> Unit)? = null

    /**
     * Filled by the first load and read by the price link, which does nothing until the load has
     * returned.
     */
    private var socialPhotoBean: SocialPhotoBean? = null

    init {
        setGravity(Gravity.CENTER).setMargin(10)
    }

    override fun getLayout() = R.layout.user_dialog_set_wechat

    override fun initEventAndData() {

        mViewModel?.getSocialAndPhotoMoney(CallBack.Builder({
            socialPhotoBean = it
            val socialMoney = requireView().findViewById<TextView>(R.id.socialMoney)
            // Shows the bare number, whereas updateCallBack appends a suffix after a change.
            socialMoney.text = socialPhotoBean!!.social_money.toString()

        }))

        // The third argument is the MD5 hash of a fixed prefix joined with the current uid.
        mViewModel?.getWeChatQQAsync(UserUtil.getUid(), object : CallBack<WeChatQQ>() {
            override fun onSuccess(data: WeChatQQ) {
                requireView().findViewById<TextInputEditText>(R.id.edit1).setText(data.my_wechat)
                requireView().findViewById<TextInputEditText>(R.id.edit2).setText(data.my_qq)
            }
        }, MD5.getStringMD5("noPassword" + UserUtil.getUid()))

        requireView().findViewById<MaterialButton>(R.id.btnCancel).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<MaterialButton>(R.id.btnSend).setOnClickListener {
            // Rejects the save only when both fields are empty, so one filled field is enough and
            // the other is sent as an empty string.
            if (requireView().findViewById<TextInputEditText>(R.id.edit1).text.isNullOrEmpty() && requireView().findViewById<TextInputEditText>(
                    R.id.edit2
                ).text.isNullOrEmpty()
            ) {
                ToastUtils.showShort("请至少输入一种社交账号！")
                return@setOnClickListener
            }
            // Both fields are read at click time, so the values sent are whatever is shown then,
            // prefilled or edited.
            mViewModel?.save(JsonObject().also {
                it.addProperty("my_wechat", "${requireView().findViewById<TextInputEditText>(R.id.edit1).text}")
                it.addProperty("my_qq", "${requireView().findViewById<TextInputEditText>(R.id.edit2).text}")
            }.toString(), CallBack.Builder<Any>({
                onSaved?.invoke()
                dismiss()
            }))
        }

        requireView().findViewById<TextView>(R.id.socialUpdate).setOnClickListener {
            socialPhotoBean?.let {
                UserSetSocialDialog.newInstance(it.social_money, it.social_money_list).setOnCallbackListener { money ->
                    updateCallBack(money)
                }.show(childFragmentManager)
            }

        }
    }

    internal fun updateCallBack(money :Int) {
        mViewModel?.updateSocialAndPhotoMoney(money.toString() , CallBack.Builder({
            // Only the exact string "1" counts as success; any other result leaves the label and
            // the cached bean unchanged.
            if (it == "1"){
                val socialMoney = requireView().findViewById<TextView>(R.id.socialMoney)
                socialMoney.text = "$money" + "金币"
                // Keeps the cached price in step, so reopening the child dialog starts from the
                // new value.
                socialPhotoBean?.social_money = money
                ToastUtil.toastShortMessage("修改成功")
            }else{
                ToastUtil.toastShortMessage("修改失败")
            }
        }))
    }
    override fun getViewModelClass(): Class<SetUserWxViewModel>  = SetUserWxViewModel::class.java
    companion object {
        /**
         * 构造Dialog
         * @param l 保存完成的回调
         */
        @JvmStatic
        fun newInstance(l: () -> Unit): SetMyWeChatQQDialog {
            val fragment = SetMyWeChatQQDialog()
            fragment.onSaved = l
            return fragment
        }
    }
}
