/*
 * Shows an alert telling the user that sign-in cannot go ahead without location permission, and
 * does nothing else.
 */
package com.quarolix.order.detail

import com.quarolix.base.utils.DialogUtil

internal class LocationDeniedAction(private val handler: InitEventHandler) : Function0<Unit> {
    override fun invoke() {
        DialogUtil.showAlertDialog(
            handler.fragment.mActivity,
            "提示",
            "你没有开启定位权限，平台无法保障你的权益，无法签到"
        )
    }
}
