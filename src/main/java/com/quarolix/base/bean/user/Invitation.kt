package com.quarolix.base.bean.user

//nickname 昵称
//header_version 文件版本号
//now_lv 当前级别,是哪个级别
//text_str 类型文字描述
//count_nums 活跃团队人数
//agent_nums 团队人数
//add_reward 当前级别，团队活跃榜单奖励
//proportion 提成比例
//all_nums 累计分润笔数
//all_money 累计分润金额
data class Invitation(
    var header_version: String,
    var nickname: String,
    var now_lv: Int,
    var text_str: String,
    var add_reward: Int,
    var count_nums: Int,
    var agent_nums: Int,
    var proportion: String,
    var all_nums: String,
    var all_money: String,

)
