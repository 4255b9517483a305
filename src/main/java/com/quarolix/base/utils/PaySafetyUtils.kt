/*
 * Confirms a paid action and hands callBack a verification string. It picks one of three routes
 * from PaySure.is_pass and a stored preference: a fingerprint prompt, a password dialog, or a
 * plain confirm dialog. The fingerprint route falls back to the password dialog from its negative
 * button or on most errors. Password and fingerprint inputs are checked through
 * SafetyVerifyViewModel.verifyPwdAsync, so if mViewModel is null those routes never call callBack.
 * The confirm route skips the server and passes an MD5 of "noPassword" plus the user id.
 */
package com.quarolix.base.utils

import android.content.DialogInterface
import android.os.CancellationSignal
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.SPUtils
import com.quarolix.base.bean.pay.PaySure
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.ui.dialog.PayPwdDialog
import com.quarolix.base.ui.dialog.PaySureDialog
import com.quarolix.base.ui.vm.SafetyVerifyViewModel
import com.quarolix.base.utils.md5.MD5
import moe.feng.support.biometricprompt.BiometricPromptCompat

object PaySafetyUtils {

    @JvmStatic
    fun safetyPay(context: AppCompatActivity, paySure: PaySure?, title: String, mViewModel: SafetyVerifyViewModel?, callBack: ((String) -> Unit?)) {
        // The message is built from cost_money only when cost_string is null or empty. For
        // example, cost_money 5 and title "X" give "消费5金币，X". A null paySure interpolates as
        // "null".
        var message = if (paySure?.cost_string.isNullOrEmpty()) {
            "消费${paySure?.cost_money}金币，$title"
        } else {
            paySure?.cost_string ?: ""
        }
        // Only is_pass == 1 needs verification. A null paySure or any other value takes the
        // confirm-dialog route.
        if (paySure?.is_pass == 1) {
            // getBoolean returns false when the "payFinger" key is absent, so the password dialog
            // is the default.
            val fingerPay = SPUtils.getInstance("PaySafety").getBoolean("payFinger")
            if (fingerPay) {
                fingerprint(context, message, mViewModel, callBack)
            } else {
                verifyPdw(context, message, mViewModel, callBack)
            }
        } else {
            DialogUtil.showAlertDialog(
                context, title, message, "确认", "取消",
                cancelable = false,
                listener = DialogInterface.OnClickListener { dialog, which ->
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // This is reached only from the positive button, and the dialog is
                        // dismissed for either button.
                        var passStr = MD5.getStringMD5("noPassword${UserUtil.getUid()}")
                        callBack(passStr)
                    }
                    dialog.dismiss()
                })
        }
    }

    /**
     * 与上一个方法相同，但取消时回调 dismissCallback；"提现" 使用 PaySureDialog 确认
     */
    @JvmStatic
    fun safetyPay(context: AppCompatActivity, paySure: PaySure?,
                  title: String, mViewModel: SafetyVerifyViewModel?,
                  callBack: ((String) -> Unit?),
                  dismissCallback: (() -> Unit?)) {
        var message = if (paySure?.cost_string.isNullOrEmpty()) {
            "消费${paySure?.cost_money}金币，$title"
        } else {
            paySure?.cost_string ?: ""
        }
        if (paySure?.is_pass == 1) {
            val fingerPay = SPUtils.getInstance("PaySafety").getBoolean("payFinger")
            if (fingerPay) {
                fingerprint(context, message, mViewModel, callBack)
            } else {
                verifyPdw(context, message, mViewModel, callBack)
            }
        } else {
            // Only a title exactly equal to "提现" uses PaySureDialog. Its listener calls callBack,
            // and no cancel path here calls dismissCallback.
            if (title == "提现") {
                var dialog = PaySureDialog.newInstance(title, if (title.contains("送礼")) "聊天页面关闭前只验证一次" else null,
                        message)
                dialog.setListener {
                    var passStr = MD5.getStringMD5("noPassword${UserUtil.getUid()}")
                    callBack(passStr)
                }
                dialog.show(context.supportFragmentManager)
            } else {
                DialogUtil.showAlertDialog(
                        context, title, message, "确认", "取消",
                        cancelable = false,
                        listener = DialogInterface.OnClickListener { dialog, which ->
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                var passStr = MD5.getStringMD5("noPassword${UserUtil.getUid()}")
                                callBack(passStr)
                            } else {
                                // Any non-positive button runs dismissCallback. Unlike the first
                                // overload, this listener does not call dialog.dismiss() itself.
                                dismissCallback.invoke()
                            }
                        })
            }

        }
    }

    /**
     * The title parameter receives the built cost message, not the caller's title.
     */
    private fun verifyPdw(context: AppCompatActivity,
                          title: String,
                          mViewModel: SafetyVerifyViewModel?,
                          callBack: ((String) -> Unit?)) {
        val dialog = PayPwdDialog.newInstance(title,
                if (title.contains("送礼")) "聊天页面关闭前只验证一次" else null,
                "请输入密码，以验证身份")
        dialog.setListener { pwdDialog, password ->
            dialog.showLoading()
            mViewModel?.verifyPwdAsync(
                    password,
                    CallBack.Builder<String>({
                        dialog.hideLoading()
                        callBack(it)
                        // On success the dialog closes only after callBack has run.
                        pwdDialog.dismiss()
                    }, {
                        dialog.hideLoading()
                        // On failure the input is cleared and the dialog stays open, so the user
                        // can retry without reopening it.
                        pwdDialog.pwdClear()
                    }))
        }
        // The forget link leaves the flow without calling callBack.
        dialog.setForgetListener(View.OnClickListener {
            JumpUtil.jumpPaySafetyActivity(1)
            dialog.dismiss()
        })
        dialog.show(context.supportFragmentManager)
    }

    private fun fingerprint(context: AppCompatActivity, title: String, mViewModel: SafetyVerifyViewModel?, callBack: (String) -> Unit?) {
        val build = BiometricPromptCompat.Builder(context)
                .setTitle(title)
                .setSubtitle("请刷指纹，以验证身份")
                .setDescription(if (title.contains("送礼")) "聊天页面关闭前只验证一次" else "只支持手机系统中已录入的指纹！")
                .setNegativeButton("使用密码", DialogInterface.OnClickListener { dialog, which ->
                    verifyPdw(context, title, mViewModel, callBack)
                }).build()
        // A new CancellationSignal is passed inline and not kept, so nothing here can cancel the
        // prompt later.
        build.authenticate(CancellationSignal(), object : BiometricPromptCompat.IAuthenticationCallback {
            //验证信息
            override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence?) {}

            // 当发生无法恢复的错误时调用，例如读取或处理失败。
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
                // 10：用户取消指纹，此时不再转入密码验证
                if (errorCode != 10) {
                    // Every error code except 10 drops into the password dialog with the same
                    // message and callback.
                    verifyPdw(context, title, mViewModel, callBack)
                }
            }

            // A single unmatched attempt does nothing, which leaves the prompt open for another
            // try.
            override fun onAuthenticationFailed() {}

            override fun onAuthenticationSucceeded(result: BiometricPromptCompat.IAuthenticationResult) {
                // Fingerprint success is verified server-side with an MD5 of "fingerprint" plus
                // the user id, through the same call as a password. Only a success handler is
                // supplied, so a failed check leaves the user with no dialog.
                mViewModel?.verifyPwdAsync(MD5.getStringMD5("fingerprint${UserUtil.getUid()}"),
                        CallBack.Builder<String>({
                            callBack(it)
                        }))
            }
        })
    }
}
