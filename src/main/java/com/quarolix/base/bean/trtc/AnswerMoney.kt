/*
 * Groups a money string, an order id and an integer code.
 */
package com.quarolix.base.bean.trtc

data class AnswerMoney(
        var x_money:String = "",
       var orderid:String = "",
       var code:Int = 0
)
