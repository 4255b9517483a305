/*
 * Centered dialog for editing the user's WeChat and QQ accounts and their social price. On open it
 * loads the price into socialPhotoBean and the stored accounts into the two fields, each through
 * its own request. Tapping the price row opens OrderSocialDialog with the bean's amount and list.
 * Its callback goes to updateCallBack, which posts the new price and updates the bean and label
 * only on a "1" reply. The confirm button requires at least one account, sends both as a JSON
 * object, then hides the keyboard and closes.
 */
package com.quarolix.order.report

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
import com.quarolix.base.bean.message.WeChatQQ
import com.quarolix.base.mv.mvvm.MvvmDialog
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.utils.UserUtil
import com.quarolix.order.R

class OrderWeChatQQDialog : MvvmDialog<OrderReportViewModel>() {

    init {
        setGravity(Gravity.CENTER).setMargin(10)
    }

    override fun getLayout() = R.layout.order_dialog_wechat

    override fun initEventAndData() {
        // socialPhotoBean stays null until this request succeeds, so the price row ignores taps
        // before then.
        mViewModel?.getSocialAndPhotoMoney(CallBack.Builder({
            socialPhotoBean=it
            requireView().findViewById<TextView>(R.id.socialMoney).text="${socialPhotoBean?.social_money}金币"
        }))
        // Fills the fields with the stored accounts for the current uid. setText replaces anything
        // typed before the reply arrives.
        mViewModel?.getWeChatQQAsync(UserUtil.getUid(),object :CallBack<WeChatQQ>(){
            override fun onSuccess(data: WeChatQQ) {
                requireView().findViewById<TextInputEditText>(R.id.editWeChat).setText(data.my_wechat)
                requireView().findViewById<TextInputEditText>(R.id.editQQ).setText(data.my_qq)
            }
        })

        requireView().findViewById<LinearLayout>(R.id.socialLinear).setOnClickListener {
            socialPhotoBean?.let {
                // The picker is shown through childFragmentManager and reports its choice back
                // through updateCallBack.
                OrderSocialDialog.newInstance(it.social_money,it.social_money_list).setOnCallbackListener{money->
                    updateCallBack(money)
                }.show(childFragmentManager)
            }
        }

        requireView().findViewById<MaterialButton>(R.id.btnSuccess).setOnClickListener {

            // At least one of the two accounts must be filled in
            if(requireView().findViewById<TextInputEditText>(R.id.editQQ).text.isNullOrEmpty()){
                if(requireView().findViewById<TextInputEditText>(R.id.editWeChat).text.isNullOrEmpty()){
                    ToastUtils.showShort("请至少输入一种社交账号！")
                    return@setOnClickListener
                }
            }

            mViewModel?.let {
                // Both keys are always sent, so an empty field is saved as an empty string rather
                // than left out.
                val jsonObject = JsonObject().apply {
                    addProperty("my_wechat", "${requireView().findViewById<TextInputEditText>(R.id.editWeChat).text}")
                    addProperty("my_qq", "${requireView().findViewById<TextInputEditText>(R.id.editQQ).text}")
                }.toString()

                // The keyboard is hidden and the dialog dismissed only in the success callback
                // given here.
                it.save(jsonObject, CallBack.Builder({
                    KeyboardUtils.hideSoftInput(requireView().findViewById<MaterialButton>(R.id.btnSuccess))
                    dismiss()
                    ToastUtils.showLong("修改成功")
                }))
            }

        }
    }

    /**
     * Last loaded price data. updateCallBack keeps its social_money current so reopening the
     * picker highlights the new amount.
     */
    internal var socialPhotoBean: SocialPhotoBean?=null

    fun updateCallBack(money:Int){
        mViewModel?.updateSocialAndPhotoMoney("$money",CallBack.Builder({
            // A reply of "1" marks success. Any other value leaves the bean and the label
            // unchanged.
            if(it=="1"){
                socialPhotoBean?.social_money=money
                requireView().findViewById<TextView>(R.id.socialMoney).text="${money}金币"
                ToastUtil.toastShortMessage("修改成功")
            }else{
                ToastUtil.toastShortMessage("修改失败")
            }
        }))
    }
    companion object {
        @JvmStatic
        fun newInstance(): OrderWeChatQQDialog {
            val dialog = OrderWeChatQQDialog()
            // Arguments stay empty because all data is fetched in initEventAndData.
            dialog.arguments = Bundle()
            return dialog
        }
    }

    override fun getViewModelClass() = OrderReportViewModel::class.java


}
