/*
 * Packs a signature string, money and order fields, video timing values and a key, plus the state
 * inherited from PaySure, into a Parcel. The write side emits this class's ten fields and then
 * delegates to PaySure's writeToParcel. The read side consumes the same ten values in order before
 * handing the Parcel to readPaySure. CREATOR is what the platform calls to rebuild an instance or
 * allocate an array.
 */
package com.quarolix.base.bean.trtc

import android.os.Parcel
import android.os.Parcelable
import com.quarolix.base.bean.pay.PaySure

data class UserSig(
    var sig: String = "",
    var x_money:String = "",
    var orderid:String = "",
    var user_type: Int = 1 ,
    var obj_uid: String = "",
    var video_hint_time:String = "",
    var video_hint_message: String="",
    var isOpenVideo: Int = 1,
    var video_time: Int = 60,
    var private_map_key: String
) : PaySure(), Parcelable {
    /**
     * Must mirror writeToParcel's order exactly, UserSig's fields and then PaySure's. The Elvis
     * defaults turn a null read into an empty string for non-null properties.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString() ?: ""
    ) {
        // This runs only after all ten primary-constructor reads, so the Parcel position sits
        // where super.writeToParcel began writing; calling it earlier would misalign every field.
        readPaySure(parcel)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sig)
        parcel.writeString(x_money)
        parcel.writeString(orderid)
        parcel.writeInt(user_type)
        parcel.writeString(obj_uid)
        parcel.writeString(video_hint_time)
        parcel.writeString(video_hint_message)
        parcel.writeInt(isOpenVideo)
        parcel.writeInt(video_time)
        parcel.writeString(private_map_key)
        // This stays after the ten own fields; moving it would break the order the Parcel
        // constructor expects.
        super.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserSig> {
        override fun createFromParcel(parcel: Parcel): UserSig {
            return UserSig(parcel)
        }

        override fun newArray(size: Int): Array<UserSig?> {
            return arrayOfNulls(size)
        }
    }
}
