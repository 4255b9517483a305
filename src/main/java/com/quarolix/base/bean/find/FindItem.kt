/*
 * Mutable data holder for one find entry, bundling the poster's profile, location, post content,
 * counters and an optional linked order.
 */
package com.quarolix.base.bean.find

import com.quarolix.base.bean.order.OrderInfo
import java.util.ArrayList

/**
 * Callers may omit is_real, goddess_real and the nullable fields after content, which then take
 * their defaults; lat_lon and fields from dt_type onward accept null, and order_id stays required
 * even when order_object is null.
 */
data class FindItem(
    var id: String,
    var uid: String,
    var header_version: String,
    var img_video: ArrayList<String>,
    var nickname: String,
    var sex: Int, //性别
    var age: String,
    var height: Int, //身高
    var weight: Int, //体重
    var user_type: Int,
    var server_level: Int, //服务等级
    var is_vip: Int,   //是否为VIP
    var vip_level: Int,
    var online: Int,
    var lat_lon: String?,
    var address: String,
    var time_text: String,//时间显示文本

    var is_real: Int = 0, //是否真实认证
    var goddess_real: Int = 0, //是否女神

    var content: String,
    var dt_type: Int? = 0,
    var ratio: Float? = 1f, //宽高比
    var give_number: Int? = 0,
    var comments_number: Int? = 0,
    var is_sex_hidden: Int? = 0, //是否性别保密
    var is_comments: Int? = 0,
    var is_burning: Int? = 0,
    var is_focus: Int? = 0,
    var is_like: Int? = 0, //是否点赞
    var order_id: String,
    var order_object: OrderInfo? = null
)
