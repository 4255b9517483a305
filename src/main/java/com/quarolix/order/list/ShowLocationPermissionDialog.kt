/*
 * Shows an alert dialog in the fragment's activity about missing location permission.
 */
package com.quarolix.order.list

import com.quarolix.base.utils.DialogUtil

internal class ShowLocationPermissionDialog(private val outer: InitEventLambda): ()->Unit {
    override fun invoke() {
        DialogUtil.showAlertDialog(outer.fragment.mActivity,"提示","你没有开启定位权限，平台无法保障你的权益，无法签到")
    }
}
