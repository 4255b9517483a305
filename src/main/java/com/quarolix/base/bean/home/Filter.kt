/*
 * Carries the list filter between screens as a Parcelable, with page starting at 1. The nullable
 * Int fields go through writeValue and readValue, which keep null distinct from 0, so an unset
 * field stays unset after the trip. The Parcel constructor reads in exactly the order
 * writeToParcel writes.
 */
package com.quarolix.base.bean.home

import android.os.Parcel
import android.os.Parcelable

/**
 * List filter of the home and find pages; a null field means "any".
 */
data class Filter(
    var page: Int = 1,
    var sex: Int? = null,
    var is_play: Int? = null,
    var is_real: Int? = null,
    var is_newuser: Int? = null,
    var city: String? = null,
    var age: String? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // page is non-null, so a plain int is enough.
        parcel.writeInt(page)
        parcel.writeValue(sex)
        parcel.writeValue(is_play)
        parcel.writeValue(is_real)
        parcel.writeValue(is_newuser)
        parcel.writeString(city)
        parcel.writeString(age)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Filter> {
        override fun createFromParcel(parcel: Parcel): Filter {
            return Filter(parcel)
        }

        override fun newArray(size: Int): Array<Filter?> {
            return arrayOfNulls(size)
        }
    }
}
