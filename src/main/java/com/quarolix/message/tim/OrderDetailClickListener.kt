/*
 * Opens the order detail screen for the orderID of the message given at construction, on every
 * click of the view.
 */
package com.quarolix.message.tim

import android.view.View
import com.quarolix.base.bean.message.TimOrderMessage
import com.quarolix.base.utils.JumpUtil

internal class OrderDetailClickListener(private val message: TimOrderMessage) : View.OnClickListener{
    override fun onClick(v: View?) {
        JumpUtil.jumpOrderDetailActivity(message.orderID)
    }
}
