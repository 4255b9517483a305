/*
 * Dismiss listener with an empty body, so dismissing a dialog triggers no action.
 */
package com.quarolix.order.detail

import android.content.DialogInterface

/**
 * confirmOrderSuccess 中使用的空 OnDismissListener 单例
 */
internal object ConfirmOrderSuccessDismissListener: DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
    }
}
