package com.quarolix.base.bean.pay

import java.util.ArrayList

/**
 * [balance] 余额
 * [x_money] 返现
 * [list_val] 账单列表
 */
data class MyWallet(
    val balance: String = "",
    val x_money: String = "",
    val list_val: ArrayList<BillItem>
) {


    /**
     * [uid] id
     * [money] 金额
     * [beans] 金币
     * [nickname] 昵称
     * [header_version] 头像版本
     * [order_type] 订单类型
     */
    data class BillItem(
        val uid: String = "",
        val money: String = "",
        val beans: String = "",
        val nickname: String = "",
        val header_version: String = "",
        val order_type: String = ""
    )
}
