/*
 * Turns failed network responses into UI reactions: a toast, an alert dialog whose positive button
 * navigates somewhere, finishing the top activity, or clearing the stored user and going to login.
 * onErr(BaseBean) switches on the response code and acts on whatever activity ActivityUtils
 * reports as topmost, so nothing is shown when there is none. The two VIP dialogs write VIPSURE or
 * VIPCANCEL into the bean and call onErr again, so an override can react to the user's choice,
 * while the base class ignores those codes. All three error methods end with
 * DialogUtil.hideLoading(), and Builder adapts the class to lambdas.
 */
package com.quarolix.base.net.http

import android.content.DialogInterface
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.quarolix.base.ErrorBodyBean
import com.quarolix.base.bean.BaseBean
import com.quarolix.base.bean.user.UserProfileBean
import com.quarolix.base.roomdata.XDatabase
import com.quarolix.base.ui.activity.HtmlActivity
import com.quarolix.base.ui.dialog.BaseLockDialog
import com.quarolix.base.ui.dialog.VipHintDialog
import com.quarolix.base.utils.DialogUtil
import com.quarolix.base.utils.JumpUtil
import com.quarolix.base.utils.UserUtil
import com.quarolix.base.utils.XUtils

/**
 * Subclasses must implement onSuccess. The error methods are open and carry default UI handling,
 * so an override that skips the super call also skips hiding the loading indicator.
 */
abstract class CallBack<T> {

    abstract fun onSuccess(data: T)

    /**
     * Receives coded failures. Some branches mutate errData.code and call this method again
     * through virtual dispatch, so an override is entered a second time for the same bean.
     */
    open fun onErr(errData: BaseBean<T>) {

        when (errData.code) {
            // Calls finish() on the current top activity, then asks for the top activity again
            // and, if it is an AppCompatActivity, shows the lock dialog there.
            3341 -> {
                ActivityUtils.getTopActivity()?.let { topActivity ->
                    if (topActivity is AppCompatActivity) {
                        topActivity.finish()
                        ActivityUtils.getTopActivity()?.let {
                            if (it is AppCompatActivity) {
                                // The callback rewrites the code from the user's choice and
                                // re-enters onErr. In the base class that lands in the empty
                                // VIPSURE/VIPCANCEL branch and hides the loading indicator once
                                // more.
                                BaseLockDialog.newInstance(errData.message) { isJump ->
                                    errData.code = if (isJump) {
                                        VIPSURE
                                    } else {
                                        VIPCANCEL
                                    }
                                    onErr(errData)
                                }.show(it.supportFragmentManager)
                            }
                        }
                    }
                }
            }
            // 101, 102 and 103 share a shape: toast, then finish the top activity only when it is
            // an AppCompatActivity. Other activity types stay open.
            101 -> {
                ToastUtils.showShort("未支付")
                ActivityUtils.getTopActivity()?.let { topActivity ->
                    if (topActivity is AppCompatActivity) {
                        topActivity.finish()
                    }
                }
            }
            102 -> {
                ToastUtils.showShort("未知错误${errData.message}")
                ActivityUtils.getTopActivity()?.let { topActivity ->
                    if (topActivity is AppCompatActivity) {
                        topActivity.finish()
                    }
                }
            }
            103 -> {
                ToastUtils.showShort("支付超时")
                ActivityUtils.getTopActivity()?.let { topActivity ->
                    if (topActivity is AppCompatActivity) {
                        topActivity.finish()
                    }
                }
            }

            // 118 and 119 are handled silently: no toast, only the loading indicator is hidden
            // below.
            118 -> {
            }
            119 -> {
            }

            // Any exception while building the dialog is swallowed by the empty catch, so the user
            // then sees nothing for this code.
            333 -> {
                // 充值
                try {
                    ActivityUtils.getTopActivity()?.let { topActivity ->
                        DialogUtil.showAlertDialog(
                            topActivity, "提示", errData.message,
                            "去充值", "取消",
                            listener = { dialog, which ->
                                when (which) {
                                    DialogInterface.BUTTON_POSITIVE -> {
                                        dialog.dismiss()
                                        // Opens HtmlActivity with the argument 15 after dismissing
                                        // the dialog.
                                        HtmlActivity.start(topActivity, 15)
                                    }
                                }

                            }
                        )
                    }
                } catch (e: Exception) {
                }
            }
            336 -> {
                try {
                    ActivityUtils.getTopActivity()?.let { topActivity ->
                        DialogUtil.showAlertDialog(
                            topActivity, "提示", errData.message,
                            "去认证", "取消",
                            listener = { dialog, which ->
                                when (which) {
                                    // Unlike 333, this button does not call dismiss() itself
                                    // before jumping.
                                    DialogInterface.BUTTON_POSITIVE -> {
                                        JumpUtil.jumpProveActivity(0)
                                    }
                                }

                            }
                        )
                    }
                } catch (e: Exception) {
                }
            }
            // AppCompat activities get VipHintDialog, which can yield VIPSURE or VIPCANCEL. Any
            // other activity gets a plain alert, where the positive button opens HtmlActivity with
            // true and every other button yields VIPCANCEL, so VIPSURE is never produced on that
            // path.
            334 -> {
                //优享卡
                try {
                    ActivityUtils.getTopActivity()?.let { topActivity ->
                        if (topActivity is AppCompatActivity) {
                            VipHintDialog.newInstance(errData.message) { isJump ->
                                errData.code = if (isJump) {
                                    VIPSURE
                                } else {
                                    VIPCANCEL
                                }
                                onErr(errData)
                            }.show(topActivity.supportFragmentManager)
                        } else DialogUtil.showAlertDialog(
                            topActivity, "提示", errData.message,
                            "去升级", "取消",
                            false, true, listener = { dialog, which ->
                                when (which) {
                                    DialogInterface.BUTTON_POSITIVE -> {
                                        HtmlActivity.start(topActivity, true)
                                    }
                                    else -> {
                                        errData.code = VIPCANCEL
                                        onErr(errData)
                                    }
                                }

                            }
                        )
                    }
                } catch (e: Exception) {
                }
            }
            // Positive button opens HtmlActivity with the argument 1. Cancel does nothing beyond
            // the dialog's own handling.
            335 -> {
                //会员
                try {
                    ActivityUtils.getTopActivity()?.let { topActivity ->
                        DialogUtil.showAlertDialog(
                            topActivity, "提示", errData.message,
                            "去升级", "取消",
                            listener = { dialog, which ->
                                when (which) {
                                    DialogInterface.BUTTON_POSITIVE -> {
                                        HtmlActivity.start(topActivity, 1)
                                    }
                                }

                            }
                        )
                    }
                } catch (e: Exception) {
                }
            }
            109 -> {
                try {
                    ActivityUtils.getTopActivity()?.let { topActivity ->
                        var sex = 0
                        XDatabase.getAppDataBase(topActivity)?.userDao()
                            ?.one()?.let {
                                sex = it.sex ?: 0
                            }
                        DialogUtil.showAlertDialog(
                            topActivity, "提示", errData.message,
                            "去查看", "关闭",
                            listener = { dialog, which ->
                                when (which) {
                                    DialogInterface.BUTTON_POSITIVE -> {
                                        // Jumps with -1 before dismissing the dialog.
                                        JumpUtil.jumpOrderRunListActivity(-1)
                                        dialog.dismiss()
                                    }
                                }

                            }
                        )
                    }
                } catch (e: Exception) {
                }
            }
            // The token is replaced before the dialog is shown, so it stays changed even if the
            // user cancels.
            114 -> {
                //放弃账户注销
                try {
                    ActivityUtils.getTopActivity()?.let { topActivity ->
                        val logOffToken = (errData.data as UserProfileBean).access_token
                        UserUtil.setToken(logOffToken)

                        DialogUtil.showAlertDialog(
                            topActivity, "放弃账户注销", errData.message,
                            "确定", "取消",
                            listener = { dialog, which ->
                                when (which) {
                                    DialogInterface.BUTTON_POSITIVE -> {
                                        dialog.dismiss()
                                        // Builds the page URL from XUtils.getBaseUrl() plus a
                                        // fixed path, with an empty string as the third argument.
                                        HtmlActivity.start(
                                            topActivity,
                                            XUtils.getBaseUrl()+"/hw/build/index.html#/logoff/giveup",
                                            ""
                                        )
                                    }
                                }

                            }
                        )
                    }

                } catch (e: Exception) {
                }
            }
            // Reads the first stored user's sex, falling back to 0 when the database, the row or
            // the field is null. Only sex == 1 selects the first label and HtmlActivity with 13.
            // Any other value, e.g. a null field becoming 0, selects the second label and
            // jumpProveActivity(1).
            112 -> {
                //认证
                try {
                    ActivityUtils.getTopActivity()?.let { topActivity ->
                        var sex = 0
                        XDatabase.getAppDataBase(topActivity)?.userDao()
                            ?.one()?.let {
                                sex = it.sex ?: 0
                            }
                        DialogUtil.showAlertDialog(
                            topActivity, "提示", errData.message,
                            if (sex == 1) "去开通" else "去认证", "取消",
                            listener = { dialog, which ->
                                when (which) {
                                    DialogInterface.BUTTON_POSITIVE -> {
                                        if (sex == 1)
                                            HtmlActivity.start(topActivity, 13)
                                        else
                                            JumpUtil.jumpProveActivity(1)
                                        dialog.dismiss()
                                    }
                                }

                            }
                        )
                    }
                } catch (e: Exception) {
                }
            }
            // The shown message joins message, info, text, but and code with "|", e.g. a message
            // "m", null info and code 402 render as "m|null|...|402".
            402 -> {

                try {
                    ActivityUtils.getTopActivity()?.let { topActivity ->

                        DialogUtil.showAlertDialog(
                            topActivity, "提示", errData.message + "|" + errData.info + "|" + errData.text + "|" + errData.but + "|" + errData.code,
                            dismissListener = {
                                //delete
                                XDatabase.getAppDataBase(topActivity)
                                    ?.userDao()
                                    ?.let { userDao ->
                                        userDao.one()?.let { userDao.delete(it) }
                                    }
                                UserUtil.logout()
                                JumpUtil.jumpLogin()
                            })
                    }
                } catch (e: Exception) {
                }
            }
            // Same dismissal cleanup as 402, but with a fixed message in place of the server text.
            403 -> {

                try {
                    ActivityUtils.getTopActivity()?.let { topActivity ->

                        DialogUtil.showAlertDialog(
                            topActivity, "提示", "登陆信息已过期，请重新登陆！",
                            dismissListener = {
                                //delete
                                XDatabase.getAppDataBase(topActivity)
                                    ?.userDao()
                                    ?.let { userDao ->
                                        userDao.one()?.let { userDao.delete(it) }
                                    }
                                UserUtil.logout()
                                JumpUtil.jumpLogin()
                            })
                    }
                } catch (e: Exception) {
                }
            }
            // 405, 407 and 408 show message, but and code joined with "|", with no follow-up
            // action.
            405 -> {
                try {
                    ActivityUtils.getTopActivity()?.let { topActivity ->

                        DialogUtil.showAlertDialog(
                            topActivity, "提示", errData.message + "|" + errData.but + "|" + errData.code)
                    }
                } catch (e: Exception) {
                }
            }
            // On dismissal, finishes the activity captured when the dialog was shown, but only if
            // its simple class name contains "TRTCVideoRoomActivity".
            406 -> {
                try {
                    ActivityUtils.getTopActivity()?.let { topActivity ->

                        DialogUtil.showAlertDialog(
                            topActivity, "提示", errData.message,
                            dismissListener = {
                                if (topActivity::class.java.simpleName.contains("TRTCVideoRoomActivity")){
                                    topActivity.finish()
                                }
                            })
                    }
                } catch (e: Exception) {
                }
            }
            407 -> {
                try {
                    ActivityUtils.getTopActivity()?.let { topActivity ->

                        DialogUtil.showAlertDialog(
                            topActivity, "提示", errData.message + "|" + errData.but + "|" + errData.code)
                    }
                } catch (e: Exception) {
                }
            }
            408 -> {
                try {
                    ActivityUtils.getTopActivity()?.let { topActivity ->

                        DialogUtil.showAlertDialog(
                            topActivity, "提示", errData.message + "|" + errData.but + "|" + errData.code)
                    }
                } catch (e: Exception) {
                }
            }
            // VIPSURE and VIPCANCEL are reached only through the re-entry from the VIP dialogs.
            // The base class does nothing for them, which leaves the choice to overrides.
            VIPSURE -> {
            }
            VIPCANCEL -> {
            }
            else -> {
                // Unmatched codes toast the server message, except when it equals the literal
                // compared here, which is suppressed.
                if (errData.message!="操作成功") ToastUtils.showShort(errData.message)
            }
        }
        // Runs after every branch, including the dialog branches, so the loading indicator is
        // hidden before the user answers any dialog.
        DialogUtil.hideLoading()
    }

    /**
     * Handles the second error body format. Code 5002 gets a fixed toast; every other code toasts
     * the server message.
     */
    open fun onErrV2(errorData: ErrorBodyBean) {
        if (errorData.code != 5002)
            ToastUtils.showShort(errorData.message)
        else ToastUtils.showShort("请求过于频繁")
        DialogUtil.hideLoading()
    }


    /**
     * Both markers are negative, so they do not collide with any code matched in onErr. They are
     * only written into the bean locally.
     */
    companion object {
        const val VIPSURE = -100000
        const val VIPCANCEL = -100001
    }

    /**
     * @param errCode 错误码
     * @param errorDesc 错误描述
     */
    open fun onErr(errCode: Int, errorDesc: String) {
        when (errCode) {
            // 504 gets a fixed timeout toast in place of errorDesc.
            504 -> ToastUtils.showShort("请求网络超时！")
            else -> ToastUtils.showShort(errorDesc)
        }
        DialogUtil.hideLoading()
    }

    /**
     * Adapter for callers that pass lambdas instead of subclassing. Both lambdas are optional, and
     * each override runs the base handling before invoking its lambda.
     */
    class Builder<T>(
        private var onSuccessVal: ((T) -> Unit)? = null,
        private var onErrVal: ((BaseBean<T>?) -> Unit)? = null
    ) : CallBack<T>() {
        override fun onSuccess(data: T) {
            onSuccessVal?.invoke(data)
        }

        override fun onErr(errData: BaseBean<T>) {
            super.onErr(errData)
            // For codes 3341 and 334 this lambda fires twice: once when the dialog is shown, and
            // again with VIPSURE or VIPCANCEL after the choice. Both calls pass the same bean,
            // whose code has been rewritten by the time of the second call.
            onErrVal?.invoke(errData)
        }

        override fun onErr(errCode: Int, errorDesc: String) {
            super.onErr(errCode, errorDesc)
            // Passes null, so the lambda can tell transport errors apart from coded responses.
            onErrVal?.invoke(null)
        }

        override fun onErrV2(errorData: ErrorBodyBean) {
            super.onErrV2(errorData)
            // Also passes null, so V2 error bodies are not handed to the lambda.
            onErrVal?.invoke(null)
        }
    }


}
