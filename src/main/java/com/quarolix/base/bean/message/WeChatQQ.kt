/*
 * Holds QQ, WeChat and phone strings on a PaySure subtype and makes them Parcelable, with the
 * parcel constructor reading the three strings in the same order that writeToParcel writes them.
 */
package com.quarolix.base.bean.message

import android.os.Parcel
import android.os.Parcelable

import com.quarolix.base.bean.pay.PaySure

/**
 *  QQ号/微信号
 */

data class WeChatQQ(
    var my_qq: String = "",
    var my_wechat: String = "",
    var tel: String = "",
):PaySure() ,Parcelable{
    /**
     * Maps null reads to empty strings so the non-null properties always receive a value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "") {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(my_qq)
        parcel.writeString(my_wechat)
        parcel.writeString(tel)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WeChatQQ> {
        override fun createFromParcel(parcel: Parcel): WeChatQQ {
            return WeChatQQ(parcel)
        }

        override fun newArray(size: Int): Array<WeChatQQ?> {
            return arrayOfNulls(size)
        }
    }
}
