package com.quarolix.base.bean.user

/**
 * Plain data holder for three nullable values, with no Parcel support.
 */
data class HeaderVersion(
    var headerVersion: String?,
    var nickname: String?,
    var sex: Int?
) {
}
