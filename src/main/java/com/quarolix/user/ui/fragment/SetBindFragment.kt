/*
 * Shows which phone number and WeChat account are bound to the user and starts the flows that
 * change them. Bind info is reloaded from SetViewModel on every resume, and the observer set up in
 * initEvent writes it into the labels. Binding goes through an identity check, fingerprint first
 * with a phone-code dialog as fallback, and the check's result string becomes the sign passed to
 * handleType. The WeChat path then waits for an authorization code on LiveDataBus and submits it,
 * after which bind info is fetched again.
 */
package com.quarolix.user.ui.fragment

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.os.CancellationSignal
import android.widget.TextView

import androidx.navigation.Navigation

import com.alipay.sdk.app.AuthTask
import com.blankj.utilcode.util.ToastUtils
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.quarolix.base.bean.BaseBean
import com.quarolix.base.bean.user.BindInfo
import com.quarolix.base.bus.LiveDataBus
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.ui.dialog.VerifyPhoneDialog
import com.quarolix.base.utils.DialogUtil
import com.quarolix.user.R
import com.quarolix.user.viewmodel.fragment.SetViewModel

import moe.feng.support.biometricprompt.BiometricPromptCompat

class SetBindFragment : MvvmFragment<SetViewModel>() {

    override fun getLayout(): Int = R.layout.user_fragment_set_bind

    override fun getViewModelClass(): Class<SetViewModel> = SetViewModel::class.java

    override fun initEvent() {

        // Forwards the currently loaded phone number to the phone screen; it is null if bind info
        // has not arrived yet.
        requireView().findViewById<TextView>(R.id.btn2).setOnClickListener {
            Navigation.findNavController(it).navigate(
                R.id.setBindFragment1,
                Bundle().apply {
                    putString("tel", mViewModel?.bindInfo?.value?.tel)
                }
            )
        }
        requireView().findViewById<TextView>(R.id.btn21).setOnClickListener {
            // With no WeChat bound, the authorization flow starts directly with an empty sign; an
            // existing binding opens its own screen instead.
            if (mViewModel?.bindInfo?.value?.wechat.isNullOrEmpty()) {
                handleType(2,"")
            } else {
                Navigation.findNavController(it).navigate(
                    R.id.setBindFragment4
                )
            }
        }

        // Runs for each new bind info value, including the reload after a successful bind, so the
        // labels follow the latest loaded data.
        mViewModel?.bindInfo?.observe(this, {
            requireView().findViewById<TextView>(R.id.tv1).text = if (it.tel.isNullOrEmpty())"未绑定" else it.tel
            if (it.wechat.isNullOrEmpty()){
                requireView().findViewById<TextView>(R.id.tv2)?.apply {
                    text = "未绑定"
                }
            }else{
                requireView().findViewById<TextView>(R.id.tv2)?.apply {
                    text = "已绑定"
                }
                requireView().findViewById<TextView>(R.id.tv2)?.apply {
                    setTextColor(Color.GREEN)
                }
            }
        })

    }


    /**
     * Fetching here rather than once in initEvent refreshes the labels after returning from the
     * sub-screens or from the WeChat app.
     */
    override fun onResume() {
        super.onResume()
        mViewModel?.getBindInfo()
    }


    /**
     * Set once the weChatLogin observer is registered, so repeated taps do not stack observers
     * that would each submit the same code.
     */
    private var isObserver: Boolean = false

    /**
     * Shows the phone verification dialog, and the data entered there becomes the sign. Type 1
     * proceeds at once, while types 2 and 3 first ask for confirmation before leaving for WeChat
     * or Alipay. Only the positive button continues, and the alert is dismissed either way.
     */
    internal fun verifyPhone(type: Int,title:String) {
        VerifyPhoneDialog.newInstance(
            title,
            description = "请输入原手机号，以验证身份"
        )
            .setListener(object : VerifyPhoneDialog.OnListener {
                override fun onComplete(dialog: VerifyPhoneDialog, data: String) {
                    dialog.dismiss()
                    if (type == 1) {
                        handleType(type,data)
                    } else {
                        DialogUtil.showAlertDialog(
                            mActivity,
                            "提示",
                            if (type == 2) "即将打开微信" else "即将打开支付宝",
                            "确定",
                            "取消",
                            listener = { p0, which ->
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    handleType(type,data)
                                }
                                p0.dismiss()
                            }
                        )
                    }
                }
            }).show(childFragmentManager)
    }


    /**
     * Fingerprint check for a binding. The negative button and any error other than cancellation
     * fall back to verifyPhone, and single failed attempts are ignored so the prompt stays open.
     * On success, verifyPwdAsync supplies the sign handed to handleType.
     */
    private fun fingerprint(type:Int,title:String) {
        mActivity?.let {
            val prompt = BiometricPromptCompat.Builder(it).apply {
                setTitle(title)
                setSubtitle("请刷指纹，以验证身份")
                setDescription("只支持手机系统中已录入的指纹！")
                setNegativeButton("原手机号验证",
                    { _, _ ->
                        verifyPhone(type,title)
                    })
            }.build()
            prompt.authenticate(CancellationSignal(),
                object : BiometricPromptCompat.IAuthenticationCallback {
                    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                        // 10: the user cancelled the prompt
                        if (errorCode != 10) {
                            verifyPhone(type,title)
                        }
                    }

                    override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence) {
                    }

                    override fun onAuthenticationSucceeded(result: BiometricPromptCompat.IAuthenticationResult) {
                        mViewModel?.verifyPwdAsync(object : CallBack<String>() {
                            override fun onSuccess(data: String) {
                                handleType(type,data)
                            }
                        })
                    }

                    override fun onAuthenticationFailed() {
                    }
                })
        }
    }

    // type 2 binds WeChat, type 3 binds Alipay
    internal fun handleType(type: Int,data:String) {
        if (type == 2){
            val wxapi = WXAPIFactory.createWXAPI(mActivity?.applicationContext, "YOUR_WECHAT_APP_ID", false)
            wxapi.registerApp("YOUR_WECHAT_APP_ID")
            if (!isObserver){
                LiveDataBus.get("weChatLogin", String::class.java).observe(this@SetBindFragment){
                    showLoading()
                    // Each received value is submitted as the code together with this call's sign;
                    // the observer keeps the sign from the first registration, since later calls
                    // skip this block.
                    mViewModel?.bindReplaceAsync(code = it,type = type,sign = data,callBack = object : CallBack<Any>(){
                        override fun onSuccess(data: Any) {
                            hideLoading()
                            mViewModel?.getBindInfo()
                        }

                        override fun onErr(errData: BaseBean<Any>) {
                            hideLoading()
                            super.onErr(errData)
                        }
                    })
                }
                isObserver = true
            }
            if (wxapi.isWXAppInstalled) {
                val req = SendAuth.Req().apply {
                    scope = "snsapi_userinfo"
                    state = "none"
                }
                wxapi.sendReq(req)
            } else {
                ToastUtils.showShort("没有安装微信,无法绑定!")
            }
        }else if (type == 3){
            // Alipay needs an AuthTask tied to the activity, so nothing runs when the fragment is
            // detached.
            mActivity?.let { mViewModel?.getAliLoginSign(AuthTask(it),data) }
        }

    }


}
