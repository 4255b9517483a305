package com.quarolix.base.bean.message

import android.os.Parcelable

import com.quarolix.base.bean.pay.PaySure

import java.util.ArrayList

/**
 * Every field has a default, so an instance can be built with no arguments. Amounts are strings
 * that default to "0", and gift_all stays null until a list is set.
 */
data class GiftList(
    var x_money: String = "0",//我的淑女币钱
    var balance: String = "0",//我的接收的淑女币余额
    var gift_msg: String = "",//友好提示语
    var gift_all: ArrayList<GiftItem>? = null,//所有礼物列表
    var gift_send: GiftItem? = null,//选中赠送的礼物
    var temporary: Int = 0,//是否是通过气泡进入聊天
    var gifIndex: Int = 0//选中的位置下标
) : PaySure(), Parcelable {

    //礼物
    data class GiftItem(
        var id: String = "0",
        var gift_name: String = "",//礼物名称
        var gift_msg: String = "",//赠送礼物时的友好提示语
        var cover: String = "",//礼物缩小图片
        var min_cover: String = "",//礼物bigmapcover
        var money: String = "",//礼物价格
        var types: Int = 1,//1等大礼物 2小礼物
        var gifIndex: Int = 0//动态索引

    )

}
