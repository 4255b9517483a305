/*
 * Plain data holder for one item, whose fifteen fields are non-null and have no defaults, so each
 * must be supplied.
 */
package com.quarolix.base.bean.user

data class InvVipItem(
    var id:               String,
    var nickname:         String,
    var sex:              Int,
    var id_no:            String,
    var header_version:   String,
    var lat_lon:          String,
    var gps_address:      String,
    var address:          String,
    var is_vip:           Int,
    var user_type:        Int,
    var reco_num:         String,
    var income:           String,
    var earnings:         String,
    var register_time:    String,
    var on_login_time:    String
)
