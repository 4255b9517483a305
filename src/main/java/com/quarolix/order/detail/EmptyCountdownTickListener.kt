/*
 * Runs the countdown on the empty-order hint. Each Chronometer tick takes one from the caller's
 * shared counter and rewrites the hint. At zero it stops the chronometer and reloads the order
 * detail.
 */
package com.quarolix.order.detail

import android.widget.Chronometer

import com.blankj.utilcode.util.SpanUtils
import com.quarolix.base.skin.SkinManager
import com.quarolix.order.R

import kotlin.jvm.internal.Ref

class EmptyCountdownTickListener(private val time: Ref.IntRef, private val emptyHint: Chronometer, private val fragment: OrderDetailFragment) : Chronometer.OnChronometerTickListener {
    override fun onChronometerTick(chronometer: Chronometer) {
        // Starting from 3, the ticks show 2, 1 and 0, and the third tick reloads.
        time.element--
        if (time.element <= 0) {
            chronometer.stop()
            fragment.mViewModel?.getOrderDetail(fragment.orderId, fragment.mActivity)
        }
        // The order's emptyMsg, or a default matching text, goes above the wait line, and only the
        // seconds take the accent color.
        SpanUtils.with(emptyHint)
                .appendLine(fragment.orderInfo.emptyMsg
                        ?: "系统正在帮您匹配附近的女生")
                .append("请耐心等待")
                .append("${time.element}秒")
                .setForegroundColor(SkinManager.getInstance()
                        .getColor(R.color.colorAccent))
                .create()
    }
}
