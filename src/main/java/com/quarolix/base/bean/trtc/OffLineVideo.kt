/*
 * Moves four nullable strings through a Parcel. writeToParcel writes them in declaration order,
 * the Parcel constructor reads them back in that same order, and CREATOR is what the platform
 * calls to rebuild an instance or allocate an array.
 */
package com.quarolix.base.bean.trtc

import android.os.Parcel
import android.os.Parcelable

data class OffLineVideo(
        var  orderId: String?,
        var  obj_uid: String?,
        var  fromUserId: String?,
        var  callType : String?
):Parcelable{
    /**
     * Every property is nullable, so a null written by writeString can be read back unchanged with
     * no default needed.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orderId)
        parcel.writeString(obj_uid)
        parcel.writeString(fromUserId)
        parcel.writeString(callType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OffLineVideo> {
        override fun createFromParcel(parcel: Parcel): OffLineVideo {
            return OffLineVideo(parcel)
        }

        override fun newArray(size: Int): Array<OffLineVideo?> {
            return arrayOfNulls(size)
        }
    }
}
