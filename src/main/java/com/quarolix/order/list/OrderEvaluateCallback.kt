/*
 * Receives an evaluation result; only 1 marks the order as evaluated and redraws its row, and any
 * other value changes nothing.
 */
package com.quarolix.order.list

import com.quarolix.base.bean.order.OrderInfo

class OrderEvaluateCallback(private val parent: OrderChildClickListener, private val orderInfo: OrderInfo, private val position: Int) :
    Function1<Int, Unit> {
    override fun invoke(p1: Int) {
        if (p1 == 1) {
            orderInfo.is_eva = 1
            parent.parent.mAdapter.notifyItemChanged(position)
        }
    }
}
