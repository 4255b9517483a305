/*
 * Sets the first theme on CreateOrderMeetDialog through setTv1, passing the theme's pro_name only
 * when the order has a poiid. Unless tips are turned off, the activity is missing or the hint was
 * already shown, it first shows the hint dialog on the activity's fragment manager and sets
 * isShowDiyHint.
 */
package com.quarolix.order.dialog

import com.blankj.utilcode.util.SPUtils
import com.quarolix.base.bean.order.ThemeItem

class SetFirstThemeRunnable(val dialog: CreateOrderMeetDialog, val themeItem: ThemeItem) :
    Runnable {
    override fun run() {
        if (!SPUtils.getInstance("order").getBoolean("isNotTips", false)
            && dialog.mActivity != null && !dialog.isShowDiyHint
        ) {
            // setTv1 runs only after the hint dialog calls back.
            CreateOrderDiyHintDialog.newInstance()
                .setOnCallbackListener {
                    dialog.setTv1(
                        true,
                        if (dialog.orderInfo.poiid != null) themeItem.pro_name else null
                    )
                }
                .show(dialog.mActivity!!.supportFragmentManager)
            dialog.isShowDiyHint = true
        } else {
            dialog.setTv1(
                true,
                if (dialog.orderInfo.poiid != null) themeItem.pro_name else null
            )
        }
    }
}
