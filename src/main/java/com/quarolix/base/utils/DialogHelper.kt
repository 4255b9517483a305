/*
 * Shows permission-related alert dialogs on whichever activity ActivityUtils reports as topmost.
 * Both functions do nothing when there is no top activity. In that case a rationale's
 * ShouldRequest never receives an answer. One dialog relays the user's choice back into
 * PermissionUtils' rationale flow, and the other offers to open the app's system details settings.
 * Both delegate building the dialog to showAlertDialog, passing the platform's default alert title
 * and fixed button labels.
 */
package com.quarolix.base.utils

import android.app.Activity
import android.content.DialogInterface
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.StringUtils

object DialogHelper {
    /**
     * 显示权限开启说明的对话框
     *
     * @param shouldRequest    接口
     * @param message    提示语
     */
    fun showRationaleDialog(
        shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest,
        message: String = "请开启相关权限，否则无法正常使用APP！"
    ) {
        val topActivity: Activity? = ActivityUtils.getTopActivity()
        if (topActivity != null) {
            // The positive button answers again(true); any other button answers again(false), so
            // cancelling still reports a decision. Back and outside taps don't close it unanswered.
            showAlertDialog(
                topActivity,
                StringUtils.getString(android.R.string.dialog_alert_title),
                message,
                "开启",
                "取消",
                cancelable = false,
                listener = DialogInterface.OnClickListener { dialogInterface, which ->
                    shouldRequest.again(which == DialogInterface.BUTTON_POSITIVE)
                    // The dialog closes only after again() has been called with the user's choice.
                    dialogInterface.dismiss()
                })
        }
    }

    /**
     * 显示前往设置页面开启权限的对话框
     *
     * @param message    提示语
     */
    fun showOpenAppSettingDialog
                (message: String = "你已拒绝相关权限，是否前往设置页面中开启，否则无法正常使用APP！") {
        val topActivity: Activity? = ActivityUtils.getTopActivity()
        if (topActivity != null) {
            showAlertDialog(topActivity,
                StringUtils.getString(android.R.string.dialog_alert_title),
                message,
                "开启权限",
                "取消",
                listener = DialogInterface.OnClickListener { dialogInterface, which ->
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // Only the positive button opens the settings page; the negative button
                        // just closes the dialog and re-requests nothing.
                        PermissionUtils.launchAppDetailsSettings()
                    }
                    dialogInterface.dismiss()
                })
        }
    }
}
