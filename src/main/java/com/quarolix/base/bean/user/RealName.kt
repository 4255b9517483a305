/*
 * Holds the server's real-name state. Only the nested Result is Parcelable, so only the verified
 * identity can be passed to another screen.
 */
package com.quarolix.base.bean.user

import android.os.Parcel
import android.os.Parcelable

/**
 * Real-name state: type 1 = not yet (fill the form), 2 = verify the ID card with faceSign,
 * 3 = done (result holds the verified identity).
 */
data class RealName(
    var type: Int = 0,
    var faceSign: String = "",
    var result: Result? = null
) {
    data class Result(
        var name: String = "",
        var idcardNumber: String = "",
        var date_ymd: String? = null
    ) : Parcelable {
        /**
         * A null name or idcardNumber read back from the parcel becomes an empty string, while
         * date_ymd stays nullable. The read order matches writeToParcel.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(name)
            parcel.writeString(idcardNumber)
            parcel.writeString(date_ymd)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Result> {
            override fun createFromParcel(parcel: Parcel): Result {
                return Result(parcel)
            }

            override fun newArray(size: Int): Array<Result?> {
                return arrayOfNulls(size)
            }
        }
    }
}
