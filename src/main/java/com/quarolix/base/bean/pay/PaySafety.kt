/*
 * Carries three integer flags about payment setup between Android components as a Parcelable, with
 * CREATOR rebuilding each instance through the Parcel constructor.
 */
package com.quarolix.base.bean.pay

import android.os.Parcel
import android.os.Parcelable

data class PaySafety(
    var is_real_auth: Int = 0, // 实名
    var is_pay_status: Int = 0, // 支付密码
    var is_bank: Int = 0, // 是否绑定银行卡
): Parcelable {
    /**
     * Reads the ints in writeToParcel's order (real-auth, pay-password, bank); reordering either
     * side silently swaps flag values.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(),parcel.readInt(), parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(is_real_auth)
        parcel.writeInt(is_pay_status)
        parcel.writeInt(is_bank)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PaySafety> {
        override fun createFromParcel(parcel: Parcel): PaySafety {
            return PaySafety(parcel)
        }

        override fun newArray(size: Int): Array<PaySafety?> {
            return arrayOfNulls(size)
        }
    }
}
