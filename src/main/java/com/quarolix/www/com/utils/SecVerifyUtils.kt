/*
 * Wraps the SecVerify phone-number login SDK. preVerify sets global timeout and debug options and
 * starts pre-verification. verify applies the authorization page UI settings and starts
 * verification, letting the caller attach handlers first. Both failure paths hide the activity's
 * loading indicator and, on OPPO ROMs, pass the failure cause's message to dealWithOppo.
 * dealWithOppo uses the shared isDealWithOppo flag: the first matching failure resets Wi-Fi, and
 * later matching failures show a dialog that leads to mobile network settings. Exceptions thrown
 * synchronously by the SDK calls are logged and not rethrown.
 */
package com.quarolix.www.com.utils

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.wifi.WifiManager
import android.provider.Settings

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.RomUtils
import com.mob.secverify.ResultCallback
import com.mob.secverify.SecVerify
import com.mob.secverify.VerifyResultCallback
import com.mob.secverify.common.exception.VerifyException
import com.mob.secverify.datatype.UiSettings
import com.quarolix.base.mv.base.BaseActivity
import com.quarolix.base.utils.DialogUtil
import com.quarolix.base.utils.XUtils
import com.quarolix.www.com.R

object SecVerifyUtils {
    @JvmStatic
    fun preVerify(context: BaseActivity) {
        // These settings are set globally on SecVerify each time preVerify runs. Debug mode
        // follows whether the installed app is a debug build.
        SecVerify.setTimeOut(5000)
        SecVerify.setDebugMode(AppUtils.isAppDebug())
        // Completion only hides loading. Failure also hides it and, on OPPO, forwards the nested
        // cause's message when both the cause and its message are non-null.
        val preVerifyCallback: ResultCallback<Void> = object : ResultCallback<Void>() {
            override fun initCallback(it: Callback<Void>) {
                it.onComplete(object : CompleteCallback<Void?>() {
                    override fun handle(data: Void?) {
                        context.hideLoading()
                    }
                })
                it.onFailure(object : ErrorCallback() {
                    override fun handle(e: VerifyException) {
                        context.hideLoading()
                        if (RomUtils.isOppo()) {
                            e.cause?.message?.let { dealWithOppo(context,it) }
                        }
                    }

                })
            }
        }
        // Any exception thrown directly by preVerify is logged here. In that case neither callback
        // runs, so loading is not hidden by this method.
        try {
            SecVerify.preVerify(preVerifyCallback)
        } catch (e: java.lang.Exception) {
            LogUtils.e(e)
        }
    }

    /**
     * loginOrBind chooses the page texts: 1 gives the bind texts, and any other value gives the
     * login texts. Only 0 shows the agreement. For example, loginOrBind = 2 shows "本机号码一键登录" and
     * "其他登录方式" with the agreement hidden.
     */
    @JvmStatic
    fun verify(
        context: BaseActivity,
        loginOrBind: Int = 0,
        vcb: ((VerifyResultCallback.VerifyCallCallback) -> Unit)? = null
    ) {
        // UI settings are global SDK state and must be set before SecVerify.verify so the page
        // opened by this call uses them. Agreement URLs are built from XUtils.getBaseUrl() at call
        // time.
        SecVerify.setUiSettings(
            UiSettings.Builder()
                .setImmersiveTheme(true) //沉浸式状态栏
                .setBackgroundImgId(R.drawable.app_login_logo) //协议页背景图片
                .setNavHidden(true) // 隐藏标题栏
                .setNavCloseImgHidden(true)// 隐藏关闭按钮
                .setLogoHidden(true)  // 隐藏logo
                .setNumberColorId(R.color.text_black) // 设置手机号码字体颜色
                .setNumberSizeId(19)  // 手机号字体大小
                .setNumberOffsetY(260) // 设置手机号码对于左下角Y偏移量
                .setSloganTextSize(14) //设置登录标语字体大小
                .setSloganTextColor(R.color.text_black1) //设置登录标语字体颜色
                .setSloganOffsetY(290) // 设置登录标语对于左下角Y偏移量
                .setLoginBtnImgId(R.drawable.app_bg_login_btn) //协议页登录按钮背景图片
                .setLoginBtnTextId(
                    if (loginOrBind == 1) "本机号码一键绑定" else "本机号码一键登录"
                ) //登录按钮文字
                .setLoginBtnTextColorId(Color.WHITE) //登录按钮文字颜色
                .setLoginBtnTextSize(17) //登录按钮文字大小
                .setLoginBtnHeight(52) // 设置登录按钮高度
                .setLoginBtnOffsetY(390) //登录按钮对于左下角偏移量Y
                .setSwitchAccText(if (loginOrBind == 1) "验证码绑定" else "其他登录方式") //手机登录切换其他方式的文字
                .setSwitchAccOffsetY(470) // 切换按钮对于左下角偏移量Y
                .setSwitchAccColorId(R.color.text_black1) // 切换按钮字体颜色
                .setSwitchAccTextSize(17) // 切换按钮字体大小
                .setAgreementHidden(loginOrBind != 0) // 隐藏协议
                .setAgreementBaseTextColorId(R.color.text_black2) // 协议文字基础颜色
                .setAgreementColorId(R.color.font_blue) // 协议文字颜色
                .setCusAgreementNameId1("用户协议").setCusAgreementColor1(R.color.font_blue)
                .setCusAgreementUrl1(XUtils.getBaseUrl() + "/hw/build/index.html#/richtext/5")
                .setAgreementTextAnd1("，")
                .setCusAgreementNameId2("隐私协议").setCusAgreementColor2(R.color.font_blue)
                .setCusAgreementUrl2(XUtils.getBaseUrl() + "/hw/build/index.html#/richtext/4")
                .setAgreementTextAnd2("和")
                .setAgreementUncheckHintType(1) // Toast 提示
                .setAgreementOffsetBottomY(20) // 授权页上协议条款“《》”距离屏幕底部的距离
                .build()
        )
        // vcb receives the same VerifyCallCallback before the failure handler is attached, so the
        // caller registers its own handlers, such as completion, here.
        val callback: VerifyResultCallback = object : VerifyResultCallback() {
            override fun initCallback(verifyCall: VerifyResultCallback.VerifyCallCallback) {
                vcb?.invoke(verifyCall)
                verifyCall.onFailure(object : ErrorCallback() {
                    override fun handle(e: VerifyException) {
                        context.hideLoading()
                        // On failure the authorization page is closed explicitly, as well as
                        // hiding loading.
                        SecVerify.finishOAuthPage()
                        if (RomUtils.isOppo()) {
                            e.cause?.message?.let { dealWithOppo(context,it) }
                        }
                    }
                })
            }
        }
        try {
            SecVerify.verify(callback)
        } catch (e: java.lang.Exception) {
            LogUtils.e(e)
        }
    }
    /**
     * Shared by the failures of both preVerify and verify. dealWithOppo only ever sets it to true,
     * so once it is set, every matching failure shows the dialog instead of resetting Wi-Fi.
     */
    var isDealWithOppo = false

    @JvmStatic
    private fun dealWithOppo(
        context: Context,
        msg: String
    ) {
        // Acts only when the message contains one of three exact fragments, matched as substrings
        // character for character, including the JSON quotes. Any other message is ignored.
        if (msg.contains("\"result\":80007,\"msg\":\"IO异常-presdk-Failed to connect to ") ||
            msg.contains("\"resultCode\":\"200023\",\"resultString\":\"登录超时\"") ||
            msg.contains("\"msg\":\"网络访问异常\",\"code\":1,\"response\":null,\"seq\":null,\"status\":302002")
        ) {
            //oppo提示
            if (isDealWithOppo) {
                // Only the positive button is handled: it opens the data roaming settings screen.
                DialogUtil.showAlertDialog(
                    context,
                    "提示", "OPPO系统首次需手动关闭WIFI并允许使用移动网络或者前往双卡与移动网络设置中的 使用WLAN与移动网络的应用 设置当前APP可使用移动数据",
                    "去设置", "其他方式登陆", false, false, null, false,
                    { dialog, which ->
                        when (which) {
                            DialogInterface.BUTTON_POSITIVE -> {
                                context.startActivity(Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
                            }
                        }
                    }, null
                )

            } else {
                // The flag is set before the Wi-Fi reset, so the next matching failure takes the
                // dialog branch whether or not the reset helped. WifiManager is taken from the
                // application context.
                isDealWithOppo = true
                val wLanManager =
                    context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                wLanManager.disconnect()
                wLanManager.reconnect()
            }
        }
    }
}
