package com.quarolix.base.bean.user

/**
 * Plain data holder of ten non-null values, seven strings and three integers, with no Parcel
 * support.
 */
data class InLogin(
    var uusig: String,
    var sex: Int,
    var is_go_order: Int,
    var isneworder: Int,
    var ser_name: String,
    var info: String,
    var but_txttwo: String,
    var but_txt: String,
    var but_tagtwo: String,
    var but_tag: String
) {
}
