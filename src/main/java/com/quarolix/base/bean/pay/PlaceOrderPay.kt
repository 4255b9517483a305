/*
 * Wraps a single pay URL string for an order payment.
 */
package com.quarolix.base.bean.pay

data class PlaceOrderPay(
    var pay_url: String
)
