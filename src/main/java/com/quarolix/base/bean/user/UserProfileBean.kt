/*
 * Holds a user's profile and order fields and lets Android pass it between components as a
 * Parcelable. writeToParcel writes the fields in declaration order, and the parcel constructor,
 * reached through CREATOR, reads them back in that same order, so both lists must change together.
 */
package com.quarolix.base.bean.user

import android.os.Parcel
import android.os.Parcelable

/**
 * sex and is_new have no defaults, so every direct construction must supply them; is_promote_show
 * starts at 1.
 */
data class UserProfileBean(
    var id: String = "",
    var id_no: String? = null,
    var tel: String? = null,
    var header: String? = null,
    var access_token: String? = null,
    var nickname: String? = null,
    var birth: String? = null,
    var al_unionid: String? = null,
    var unionid: String? = null,
    var sex: Int,
    var is_new: Int,
    var height: Int = 0,
    var weight: Int = 0,
    var address: String? = null,
    var work: String? = null,
    var about_purpose: String? = null,
    var about_object: String? = null,
    var is_promote_show: Int = 1,
    var sig: String? = null,
    var order_no: String? = null,
    var pay_money: String? = null,
    //原价
    var original: String? = null,
    //年收入
    var annual_income: String? = null
) : Parcelable {
    /**
     * Reads values in the sequence writeToParcel wrote them, so changing a field on one side alone
     * shifts every later value. A null id, work or about_purpose comes back as "", so a bean with
     * work = null round-trips with work = "".
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString()?: "",
        parcel.readString()?: "",
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * The field order here is the wire format the parcel constructor depends on; flags is unused.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(id_no)
        parcel.writeString(tel)
        parcel.writeString(header)
        parcel.writeString(access_token)
        parcel.writeString(nickname)
        parcel.writeString(birth)
        parcel.writeString(al_unionid)
        parcel.writeString(unionid)
        parcel.writeInt(sex)
        parcel.writeInt(is_new)
        parcel.writeInt(height)
        parcel.writeInt(weight)
        parcel.writeString(address)
        parcel.writeString(work)
        parcel.writeString(about_purpose)
        parcel.writeString(about_object)
        parcel.writeInt(is_promote_show)
        parcel.writeString(sig)
        parcel.writeString(order_no)
        parcel.writeString(pay_money)
        parcel.writeString(original)
        parcel.writeString(annual_income)
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android finds it as the static Parcelable factory.
     */
    companion object CREATOR : Parcelable.Creator<UserProfileBean> {
        override fun createFromParcel(parcel: Parcel): UserProfileBean {
            return UserProfileBean(parcel)
        }

        /**
         * Slots stay null until filled.
         */
        override fun newArray(size: Int): Array<UserProfileBean?> {
            return arrayOfNulls(size)
        }
    }
}
