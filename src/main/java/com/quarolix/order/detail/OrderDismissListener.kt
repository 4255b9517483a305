/*
 * However the attached dialog is dismissed, the hosting activity is closed.
 */
package com.quarolix.order.detail

import android.content.DialogInterface

class OrderDismissListener(private val fragment: OrderDetailFragment) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        fragment.mActivity?.finish()
    }
}
