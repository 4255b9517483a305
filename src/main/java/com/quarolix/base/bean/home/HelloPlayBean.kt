package com.quarolix.base.bean.home

/**
 * One user offered for a greeting; the flags are strings ("1" = set).
 */
data class HelloPlayBean(
    var uid: String? = null,
    var header_version: String? = null,
    var nickname: String? = null,
    var sex: String? = null,
    var is_vip: String? = null,
    var goddess_real: String? = null,
    var is_real: String? = null
)
