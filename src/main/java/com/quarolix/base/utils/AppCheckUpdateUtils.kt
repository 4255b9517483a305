package com.quarolix.base.utils

import android.app.Activity
import android.content.DialogInterface
import com.blankj.utilcode.util.AppUtils
import com.tencent.bugly.beta.Beta

/**
 * Offers the newer app version Bugly's upgrade check found, if any; "更新" starts its download.
 */
class AppCheckUpdateUtils(activity: Activity) {
    init {
        Beta.getUpgradeInfo()?.takeIf { it.versionCode > AppUtils.getAppVersionCode() }?.let {
            DialogUtil.showAlertDialog(activity, it.title, it.newFeature, "更新", "以后再说",
                listener = DialogInterface.OnClickListener { dialog, which ->
                    if (which == DialogInterface.BUTTON_POSITIVE) Beta.startDownload()
                    dialog.dismiss()
                })
        }
    }
}
