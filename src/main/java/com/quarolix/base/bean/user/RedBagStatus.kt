/*
 * Carries a status code and an id through a Parcel; the Parcel constructor reads the fields in the
 * same order writeToParcel writes them, and CREATOR rebuilds instances through that constructor.
 */
package com.quarolix.base.bean.user

import android.os.Parcel
import android.os.Parcelable

data class RedBagStatus(
    var status: Int?,
    var redId: String?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue keeps a null status distinct from a number, matching readValue in the
        // constructor.
        parcel.writeValue(status)
        parcel.writeString(redId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RedBagStatus> {
        override fun createFromParcel(parcel: Parcel): RedBagStatus {
            return RedBagStatus(parcel)
        }

        override fun newArray(size: Int): Array<RedBagStatus?> {
            return arrayOfNulls(size)
        }
    }

}
