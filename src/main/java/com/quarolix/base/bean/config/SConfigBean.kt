/*
 * Carries six string and three int configuration values as a Parcelable so Android can pass them
 * in a Parcel. The secondary constructor reads fields in exactly the order writeToParcel writes
 * them, and CREATOR rebuilds instances through that constructor.
 */
package com.quarolix.base.bean.config

import android.os.Parcel
import android.os.Parcelable

data class SConfigBean(
    var url: String,
    var html: String,
    var oss: String,
    var bucketName: String,
    var tecentAppKey: String,
    var tecentAppId: String,

    var userShowTime: Int,
    var server_num: Int,
    var bean_ration: Int
) : Parcelable {

    /**
     * A null from readString becomes an empty string, so the non-null properties always get a
     * value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    )

    /**
     * Any reordered or added field here must be matched in the parcel constructor, or values shift
     * into the wrong properties.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(html)
        parcel.writeString(oss)
        parcel.writeString(bucketName)
        parcel.writeString(tecentAppKey)
        parcel.writeString(tecentAppId)
        parcel.writeInt(userShowTime)
        parcel.writeInt(server_num)
        parcel.writeInt(bean_ration)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SConfigBean> {
        override fun createFromParcel(parcel: Parcel): SConfigBean {
            return SConfigBean(parcel)
        }

        override fun newArray(size: Int): Array<SConfigBean?> {
            return arrayOfNulls(size)
        }
    }

}
