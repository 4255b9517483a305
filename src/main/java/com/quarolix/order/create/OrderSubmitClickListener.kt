/*
 * Handles the submit tap on the create-meet screen by reading three text inputs from the
 * fragment's view, rejecting the tap if any holds a sensitive word, copying two of them into the
 * fragment's orderInfo and calling placeOrder on its view model. A plain success closes the
 * activity with an OK result and opens the order detail. A failure with code 119 leads to a second
 * placeOrder call that also carries a targetPassword, obtained through either the payment safety
 * check or a prepay dialog depending on whether the order has a target user.
 */
package com.quarolix.order.create

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.AppCompatEditText
import com.blankj.utilcode.util.ToastUtils
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.ui.activity.PayActivity
import com.quarolix.base.ui.vm.SafetyVerifyViewModel
import com.quarolix.base.utils.JumpUtil
import com.quarolix.base.utils.PaySafetyUtils
import com.quarolix.base.utils.XUtils
import com.quarolix.order.R
import com.quarolix.order.dialog.OrderPrepayDialog

/**
 * 创建约会提交按钮点击事件
 * */
internal class OrderSubmitClickListener(private val fragment: CreateOrderMeetFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Inputs are checked in order tv1, et1, et2, with null text treated as an empty string;
        // the first field that fails shows the toast and ends the click before any state changes.
        val tv1Str = fragment.requireView().findViewById<EditText>(R.id.tv1).text?.toString()?:""
        if (XUtils.checkSensitiveWords(tv1Str)) {
            ToastUtils.showShort("包含敏感词,请重新输入")
            return
        }
        val et1Str = fragment.requireView().findViewById<AppCompatEditText>(R.id.et1).text?.toString()?:""
        if (XUtils.checkSensitiveWords(et1Str)) {
            ToastUtils.showShort("包含敏感词,请重新输入")
            return
        }
        val et2Str = fragment.requireView().findViewById<AppCompatEditText>(R.id.et2).text?.toString()?:""
        if (XUtils.checkSensitiveWords(et2Str)) {
            ToastUtils.showShort("包含敏感词,请重新输入")
            return
        }
        // An empty orderInfo makes the tap do nothing, with no message; otherwise only pro_txt and
        // address_note are written from et1 and et2.
        if (fragment.orderInfo.isNotEmpty()) {
            fragment.orderInfo.pro_txt = fragment.requireView().findViewById<AppCompatEditText>(R.id.et1).text.toString()
            fragment.orderInfo.address_note = fragment.requireView().findViewById<AppCompatEditText>(R.id.et2).text.toString()
            fragment.showLoading()
            // Disabling the view stops a second tap from sending a duplicate order while the
            // request runs; only the failure callback enables it again, since success finishes the
            // activity.
            v?.isEnabled=false
            fragment.mViewModel?.placeOrder(fragment.orderInfo, fragment.requireView().findViewById<EditText>(R.id.tv1).text.toString(), CallBack.Builder({
                fragment.hideLoading()
                fragment.mActivity?.let {ac->
                    val result = Intent().apply {
                        putExtra("success", true)
                    }
                    ac.setResult(Activity.RESULT_OK,result)
                }
                fragment.mActivity?.finish()
                // The result is set before finish so the caller receives RESULT_OK with the
                // success extra.
                JumpUtil.jumpOrderDetailActivity(it.pay_success.toString())
            }, { fragment.hideLoading()
                //防重复点击处理
                v?.isEnabled=true
                // Only a failure with code 119 gets more handling; a null or any other failure
                // just hides loading and enables the button again.
                if (it != null && it.code==119){
                    fragment.mActivity?.let { ac->
                        //-------------------安全支付检验-------------------
                        if (fragment.orderInfo.targetUser!=null){
                            // The view model must be a SafetyVerifyViewModel, because the cast
                            // throws otherwise; the check works on the error's data and hands back
                            // the value used to resubmit.
                            PaySafetyUtils.safetyPay(ac,it.data,"发布约会", fragment.mViewModel as SafetyVerifyViewModel,{ targetPassword ->
                                fragment.showLoading()
                                // The retry sends the same order and tv1 text plus targetPassword
                                // and has only a success handler, which opens the detail screen,
                                // then the pay screen when pay_info is present, and only after
                                // that sets the result and finishes.
                                fragment.mViewModel?.placeOrder(fragment.orderInfo, fragment.requireView().findViewById<EditText>(R.id.tv1).text.toString(), CallBack.Builder({
                                    fragment.hideLoading()
                                    JumpUtil.jumpOrderDetailActivity(it.pay_success.toString())
                                    if(it.pay_info!=null){
                                        PayActivity.start(fragment.mActivity,it.pay_info,0)
                                    }
                                    fragment.mActivity?.let {ac->
                                        val result = Intent().apply {
                                            putExtra("success", true)
                                        }
                                        ac.setResult(Activity.RESULT_OK,result)
                                    }
                                    fragment.mActivity?.finish()
                                }),targetPassword)
                            })
                        }else{
                            //费用数据
                            OrderPrepayDialog.newInstance(it.data?.cost_string,it.data?.cost_money).setOnCallbackListener {targetPassword->
                                fragment.showLoading()
                                // This resubmission and its success steps match the safety-check
                                // branch, started from the prepay dialog, which is built from the
                                // error's cost_string and cost_money.
                                fragment.mViewModel?.placeOrder(fragment.orderInfo, fragment.requireView().findViewById<EditText>(R.id.tv1).text.toString(), CallBack.Builder({
                                    fragment.hideLoading()
                                    JumpUtil.jumpOrderDetailActivity(it.pay_success.toString())
                                    if(it.pay_info!=null){
                                        PayActivity.start(fragment.mActivity,it.pay_info,0)
                                    }
                                    fragment.mActivity?.let { ac->
                                        val result = Intent().apply {
                                            putExtra("success", true)
                                        }
                                        ac.setResult(Activity.RESULT_OK,result)
                                    }
                                    fragment.mActivity?.finish()
                                }),targetPassword)
                            }.show(ac.supportFragmentManager)
                        }
                    }
                }
            })
            )
        }
    }
}
