/*
 * Counts down the time left to pay an order. Each tick lowers the caller's LongRef by one and
 * redraws the "expires in N seconds, please pay" hint. At zero or below it stops the chronometer
 * and reloads the order detail.
 */
package com.quarolix.order.detail

import android.widget.Chronometer

import com.blankj.utilcode.util.SpanUtils
import com.quarolix.base.bean.order.OrderList
import com.quarolix.base.skin.SkinManager
import com.quarolix.order.R

import kotlin.jvm.internal.Ref

class OrderCountdownTickListener(private val time: Ref.LongRef, private val emptyHint: Chronometer, private val fragment: OrderDetailFragment, private val list: OrderList) : Chronometer.OnChronometerTickListener {
    override fun onChronometerTick(chronometer: Chronometer) {
        time.element--
        if (time.element <= 0) {
            chronometer.stop()
            fragment.mViewModel?.getOrderDetail(fragment.orderId, fragment.mActivity)
        }

        // SpanUtils styles the segment appended just before the call, so only the seconds count is
        // drawn in the accent color.
        SpanUtils.with(emptyHint).append("订单还有")
                .append("${time.element}秒")
                .setForegroundColor(SkinManager.getInstance()
                        .getColor(R.color.colorAccent))
                .appendLine("失效")
                .append("请尽快完成支付")
                .create()

    }
}
