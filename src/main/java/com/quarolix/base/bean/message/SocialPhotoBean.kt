/*
 * Mutable holder for photo and social money values, their Int lists, three Int flags and QQ and
 * WeChat strings.
 */
package com.quarolix.base.bean.message

import java.util.ArrayList

class SocialPhotoBean(
    var photo_money: Int,
    var social_money: Int,
    var social_money_list: ArrayList<Int>,
    var photo_money_list: ArrayList<Int>,
    var is_real: Int,
    var is_goddess_real: Int,
    var is_red_photo: Int,
    var my_qq: String,
    var my_wechat: String
)
