package com.quarolix.base.bean.user

/**
 * 绑定信息
 */
data class BindInfo(
    var tel: String = "",
    var wechat: String = "",
    var ali: String = ""
)
