/*
 * Holds three non-null strings that default to empty and carries them across an Android Parcel in
 * a fixed order.
 */
package com.quarolix.base.bean.user

import android.os.Parcel
import android.os.Parcelable

data class FaceToken(
    var biz_token: String = "",
    var sign: String = "",
    var img: String = ""
) : Parcelable {
    /**
     * A null read from the Parcel becomes an empty string. That keeps every field non-null after
     * unparceling. The read order must match writeToParcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(biz_token)
        parcel.writeString(sign)
        parcel.writeString(img)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FaceToken> {
        override fun createFromParcel(parcel: Parcel): FaceToken {
            return FaceToken(parcel)
        }

        override fun newArray(size: Int): Array<FaceToken?> {
            return arrayOfNulls(size)
        }
    }

}
