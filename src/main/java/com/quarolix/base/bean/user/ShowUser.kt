/*
 * Display fields for one user, all nullable strings defaulting to empty, so any can be omitted.
 */
package com.quarolix.base.bean.user

data class ShowUser(
    var header: String? = "",
    var nickname: String? = "",
    var age: String? = "",
    var sex: String? = "",
    var height: String? = "", // 身高
    var weight: String? = "", // 体重
    var work: String? = "", // 工作
    var annual_income: String? = "" // 年收入
)
