/*
 * Dialog listener for one order. Any button dismisses the dialog, and only the positive button
 * requests camera and microphone permission, passing the grant step to OrderListCameraGranted.
 */
package com.quarolix.order.list

import android.content.DialogInterface
import com.quarolix.base.bean.order.OrderInfo
import com.quarolix.base.utils.PermissionHelper

class OrderListCameraClick(
    val parent: OrderListEventHandler,
    val orderInfo: OrderInfo
): DialogInterface.OnClickListener{
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
        if (i == DialogInterface.BUTTON_POSITIVE) {
            PermissionHelper.requestCameraAndMic(OrderListCameraGranted(this))
        }
    }
}
