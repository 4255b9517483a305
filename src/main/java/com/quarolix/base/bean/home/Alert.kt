package com.quarolix.base.bean.home

/**
 * Start-up pop-up: the banners shown in GuideDialog.
 */
data class Alert(
    var list: ArrayList<BannerBean> = arrayListOf()
)
