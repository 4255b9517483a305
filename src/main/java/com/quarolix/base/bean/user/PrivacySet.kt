/*
 * Holds a user's privacy and reminder settings as Int flags plus two do-not-disturb time strings;
 * the start "22:00" is later than the end "8:00", so the default window crosses midnight, and the
 * two strings use different hour widths.
 */
package com.quarolix.base.bean.user

/**
 * Every property has a default, so PrivacySet() gives visibility flags 0, reminder and video flags
 * 1, and do-not-disturb off.
 */
data class PrivacySet(
    var personal_details: Int = 0,                              // 是否完善个人资料，0未填写，>0已完善个人资料(1不限制，2限制)
    var home_hidden: Int = 0,                                   // 是否个人首页可见会员，0可见，1不可见
    var hidden_distance: Int = 0,                               // 是否隐藏距离
    var hidden_online_date: Int = 0,                            // 是否隐藏时间
    var hidden_social: Int = 0,                                 // 是否不显示“我社交”里面的内容
    var video_allow: Int = 1,                                  // 是否允许别人给我发视频通话，1可以，0不可以，默认1
    var remind_order: Int = 1,                                 // 是否订单消息提醒，1是，0否，默认1
    var remind_ear: Int = 1,                                   // 是否收听消息提醒，1是，0否，默认1
    var remind_sign: Int = 1,                                  // 是否报名消息提醒，1是，0否，默认1
    var remind_like: Int = 1,                                  // 是否点赞消息提醒，1是，0否，默认1
    var remind_eva: Int = 1,                                   // 是否评价消息提醒，1是，0否，默认1
    var remind_attention: Int = 1,                             // 是否关注消息提醒，1是，0否，默认1
    var is_bother: Int = 0,                                     // 是否开启勿扰模式，0不开启，1开启
    var bother_start: String = "22:00",                        // 勿扰起始时间，默认22点
    var bother_end: String = "8:00"                            // 勿扰结束时间，默认早上8点
)
