/*
 * Pairs a VIP level and two image strings with time options, each an id, money, text and day
 * count.
 */
package com.quarolix.base.bean.pay

import java.util.ArrayList

data class VipItem(
    var level: String,
    var privilege_img: String,
    var alert_img: String,
    // 充值时间设置列表
    var list_val: ArrayList<VipTimeItem>
) {
    data class VipTimeItem(
        var vip_id: String,
        var money: Int,
        var text: String,
        var days: Int
    )
}
