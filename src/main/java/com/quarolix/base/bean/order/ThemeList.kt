package com.quarolix.base.bean.order

import java.util.ArrayList

/**
 * [vip_level] VIP 等级
 * [rate] VIP折扣
 * [pro_list] 套装列表
 */
data class ThemeList(
        var vip_level: Int,
        var rate: Double = 0.0,
        var pro_list: ArrayList<ThemeItem>
)
