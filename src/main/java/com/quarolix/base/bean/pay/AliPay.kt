package com.quarolix.base.bean.pay

/**
 * [order_no] 阿里支付的订单号
 * [sign] 阿里支付的sign
 */
data class AliPay(
    var order_no: String = "",
    var sign: String = ""
)
