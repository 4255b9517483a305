/*
 * Handles the dialog that CancelOrderResultAction shows. A positive click, or the value -666,
 * starts a second cancelOrder call with flag 1, and every button closes the dialog.
 */
package com.quarolix.order.detail

import android.content.DialogInterface

import com.quarolix.base.net.http.CallBack

class CancelOrderDialogClickListener(val action: CancelOrderResultAction) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {

        if (which == DialogInterface.BUTTON_POSITIVE || which == -666) {
            action.listener.fragment.showLoading()
            action.listener.fragment.mViewModel?.cancelOrder(action.listener.fragment.orderId, 1, CallBack.Builder(CancelOrderSuccessAction(this, which), CancelOrderFailAction(this)))
        }


        di.dismiss()
    }
}
