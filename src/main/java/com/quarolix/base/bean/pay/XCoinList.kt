/*
 * Holds an x_money string plus goods, each with an id, a beans count and a price.
 */
package com.quarolix.base.bean.pay

import java.util.ArrayList

data class XCoinList(
    var x_money: String = "",
    var goods_all: ArrayList<XCoinItem>,
) {
    data class XCoinItem(
        var id: String = "",
        var beans: Int = 0,
        var price: Double = 0.0
    )
}
