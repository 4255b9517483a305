package com.quarolix.base.bean.message

//抢红包消息
data class RedBagMessage(
    var id: String?,
    var uid: String?,
    var nickname: String?,
    var header_version: String?,
    var red_money: String?,
    var upDateTime: Long = 0
)
