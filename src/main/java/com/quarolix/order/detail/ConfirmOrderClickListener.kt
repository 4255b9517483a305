/*
 * Handles the confirm-order dialog, which it dismisses first. On the positive button it requests
 * camera and microphone permission, passing ConfirmOrderSuccessAction and ConfirmOrderFinishAction
 * as the two outcomes.
 */
package com.quarolix.order.detail

import android.content.DialogInterface

import com.quarolix.base.bean.order.ConfirmOrder
import com.quarolix.base.utils.PermissionHelper

class ConfirmOrderClickListener(val fragment: OrderDetailFragment, val confirmOrder: ConfirmOrder) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
        di.dismiss()
        if (which == DialogInterface.BUTTON_POSITIVE) {
            PermissionHelper.requestCameraAndMic(ConfirmOrderSuccessAction(fragment, confirmOrder), ConfirmOrderFinishAction(fragment))
        } else {
            fragment.mActivity?.finish()
            // Any other button closes the activity and turns off canAutoCall.
            fragment.canAutoCall = false
        }
    }
}
