package com.quarolix.base.bean.home

import android.os.Parcel
import android.os.Parcelable

/**
 * A banner: banner_url is its image (also the page opened when data is empty), data a deep link
 * for XUtils.dealUrlJump.
 */
data class BannerBean(
    var banner_url: String? = null,
    var title: String = "",
    var data: String? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString() ?: "", parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(banner_url)
        parcel.writeString(title)
        parcel.writeString(data)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BannerBean> {
        override fun createFromParcel(parcel: Parcel): BannerBean {
            return BannerBean(parcel)
        }

        override fun newArray(size: Int): Array<BannerBean?> {
            return arrayOfNulls(size)
        }
    }
}
