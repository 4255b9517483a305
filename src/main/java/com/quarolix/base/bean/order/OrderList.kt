/*
 * Wraps a server reply carrying either an order list or a single order, with status and timing.
 */
package com.quarolix.base.bean.order

data class OrderList(
    var status: Int,
    var out_date: Int,
    var out_sign_time: Int, // 过期时间
    var serverdate: Long,
    var rate: Double? = 0.0,
    var orderList: ArrayList<OrderInfo>? = null, // 订单集合
    var orderInfo: OrderInfo? = null // 单个订单
)
