/*
 * Pairs id-and-title video menu entries with a sensitive-words string.
 */
package com.quarolix.base.bean.home

data class VideoTips(
    var videoMenu: ArrayList <VideoMenu>,
    var SensitiveWords: String
) {
    data class VideoMenu(var id: String, var title: String)
}
