/*
 * Keeps the signed-in user's id, token and skin name in the "user" SharedPreferences file, and
 * builds per-user OSS URLs from the stored id. setUid also reports the sign-in to Umeng analytics.
 * logout clears the "user" and "PaySafety" preference files and then signs out of analytics and
 * IM. loginIm calls the Tencent IM SDK only when its login status is 3; for any other status it
 * reports success straight away, so calling it more than once does no harm.
 */
package com.quarolix.base.utils

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMManager
import com.umeng.analytics.MobclickAgent
import kotlin.jvm.JvmStatic

object UserUtil {
    /**
     * 返回个人id
     */
    @JvmStatic
    fun getUid(): String {
        // SPUtils.getString with no default returns an empty string for a missing key, so callers
        // get "" rather than null before setUid has run.
        return SPUtils.getInstance("user").getString("uid")
    }

    @JvmStatic
    fun setUid(id: String?) {
        SPUtils.getInstance("user").put("uid", id)
        // The id is stored and the analytics profile is signed in within one call, so the
        // analytics profile tracks whatever id was last stored.
        MobclickAgent.onProfileSignIn(id)
    }

    /**
     * 返回个人token
     */
    @JvmStatic
    fun getToken(): String {
        return SPUtils.getInstance("user").getString("token")
    }

    @JvmStatic
    fun setToken(token: String?) {
        SPUtils.getInstance("user").put("token", token)
    }

    /** The companion WeChat id kept under "wechat"; empty when none is stored. */
    @JvmStatic
    fun getWechat(): String {
        return SPUtils.getInstance("user").getString("wechat")
    }

    /**
     * 获取皮肤
     * 返回皮肤名字
     */
    @JvmStatic
    fun getSkin(): String {
        return SPUtils.getInstance("user").getString("currentSkin")
    }

    @JvmStatic
    fun setSkin(sex: Int?) {
        SPUtils.getInstance("user").put("currentSkin", "manDefault")
    }

    @JvmStatic
    fun getHeader(uid: String? = getUid()): String {
        // The default getUid() is evaluated on each call, so the URL follows the id stored at that
        // moment; for uid "42" the result is the base OSS URL followed by "42/header.png".
        return XUtils.getBaseOssUrl() + uid + "/header.png"
    }

    @JvmStatic
    fun getBeforeVideo(uid: String? = getUid()): String {
        return XUtils.getBaseOssUrl() + uid + "/beforeVideo"
    }

    @JvmStatic
    fun loginIm(uid: String? = getUid(), sig: String? = null, callBack: ((code: Int, desc: String?) -> Unit)? = null) {
        val timCallBack = object : TIMCallBack {
            override fun onSuccess() {
                callBack?.invoke(0, null)
            }

            override fun onError(code: Int, desc: String?) {//错误码code和错误描述desc，可用于定位请求失败原因
                when (code) {
                    // 6208 时重新登录
                    6208 -> {
                        // The retry passes the same uid, sig and callBack, so the caller's
                        // callback fires once, from whichever attempt ends the chain.
                        loginIm(uid, sig, callBack)
                    }
                    else -> {
                        LogUtils.eTag("TIMLog", code, desc)
                        callBack?.invoke(code, desc)
                    }
                }
            }
        }

        val instance = TIMManager.getInstance()
        // 3：未登录状态
        if (instance.loginStatus == 3) {
            if (null == sig) {
                TIMManager.getInstance().autoLogin(uid, timCallBack)
            } else {
                TIMManager.getInstance().login(uid, sig, timCallBack)
            }
        } else {
            // Any status other than 3 is reported as success without calling the SDK.
            callBack?.invoke(0, null)
        }
    }

    @JvmStatic
    fun logout() {
        // Both files are wiped, so getUid and getToken return empty strings afterwards and the
        // header URLs lose their id.
        SPUtils.getInstance("PaySafety").clear()
        SPUtils.getInstance("user").clear()
        MobclickAgent.onProfileSignOff()
        val instance = TIMManager.getInstance()
        // 1：已登录状态
        if (instance.loginStatus == 1) {
            // Logout is requested only in status 1; passing a null callback means its result is
            // never observed.
            TIMManager.getInstance().logout(null)
        }
    }
}
