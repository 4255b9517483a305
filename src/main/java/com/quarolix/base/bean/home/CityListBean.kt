package com.quarolix.base.bean.home

import com.chad.library.adapter.base.entity.SectionEntity

/**
 * Cities grouped under index letters, plus the hot cities.
 */
data class CityListBean(
    var city_all: List<CityAll> = listOf(),
    var hot: List<String> = listOf()
) {
    data class CityAll(
        var title: String? = null,
        var city: List<CityBean> = listOf()
    )

    /**
     * A list row: a letter header or a city; equal rows let getItemPosition find a header.
     */
    data class CityBean(override val isHeader: Boolean, var cs: String) : SectionEntity
}
