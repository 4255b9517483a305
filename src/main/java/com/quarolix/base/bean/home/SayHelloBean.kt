/*
 * Holds a greeting prompt with a HelloPlayBean list, countdown, alert flag and remaining text, and
 * implements Parcelable through the CREATOR companion.
 */
package com.quarolix.base.bean.home

import android.os.Parcel
import android.os.Parcelable

class SayHelloBean() : Parcelable {
    var strstr: String? = null
    var list: List <HelloPlayBean>? = null
    var countdown: Int = 0
    var is_alert: Int = 0
    var remaining: String? = null
    /**
     * Reads nothing from the parcel, so a restored instance keeps the property defaults of nulls
     * and zeros.
     */
    constructor(parcel: Parcel) : this() {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator <SayHelloBean> {
        override fun createFromParcel(parcel: Parcel): SayHelloBean {
            return SayHelloBean(parcel)
        }

        override fun newArray(size: Int): Array <SayHelloBean?> {
            return arrayOfNulls(size)
        }
    }
}
