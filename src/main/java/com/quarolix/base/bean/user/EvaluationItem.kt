/*
 * Holds four nullable string values and carries them across an Android Parcel. writeToParcel and
 * the Parcel constructor handle the fields in the same fixed order.
 */
package com.quarolix.base.bean.user

import android.os.Parcel
import android.os.Parcelable

data class EvaluationItem(
    var id: String?,
    var types: String?,
    var com_text: String?,
    var nums: String?
) :
    Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel writes them. Reordering either side
     * would silently swap values between fields. Nulls pass through unchanged.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(types)
        parcel.writeString(com_text)
        parcel.writeString(nums)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Exposed as CREATOR so Android can rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<EvaluationItem> {
        override fun createFromParcel(parcel: Parcel): EvaluationItem {
            return EvaluationItem(parcel)
        }

        override fun newArray(size: Int): Array<EvaluationItem?> {
            return arrayOfNulls(size)
        }
    }

}
