/*
 * Models a payment confirmation result and carries it between Android components as a Parcelable,
 * nesting an optional PayInfo with order number, amount and balance. Both the Parcel constructor
 * and CREATOR read fields through readPaySure, which must match writeToParcel's fixed order: int,
 * two strings, int, then the nested parcelable.
 */
package com.quarolix.base.bean.pay

import android.os.Parcel
import android.os.Parcelable

open class PaySure() : Parcelable {
    var is_pass: Int = 0
    var cost_money: String = ""
    var cost_string: String? = null
    var pay_success: Int = 0
    var pay_info: PayInfo? = null

    /**
     * Starts from the no-arg defaults, then overwrites every field from the parcel.
     */
    constructor(parcel: Parcel) : this() {
        readPaySure(parcel)
    }

    /** PaySure's fields as writeToParcel writes them; subclasses read them after their own. */
    protected fun readPaySure(parcel: Parcel) {
        is_pass = parcel.readInt()
        // A null string in the parcel becomes empty, keeping cost_money non-null, while
        // cost_string below stays nullable.
        cost_money = parcel.readString() ?: ""
        cost_string = parcel.readString()
        pay_success = parcel.readInt()
        // PayInfo's class loader is passed so the nested Parcelable can be found; a null written
        // by writeParcelable reads back as null.
        pay_info = parcel.readParcelable(PayInfo::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(is_pass)
        parcel.writeString(cost_money)
        parcel.writeString(cost_string)
        parcel.writeInt(pay_success)
        parcel.writeParcelable(pay_info, flags)
    }

    override fun describeContents(): Int {
        return 0
    }


    data class PayInfo(
        var order_no: String = "",
        var order_money: Double = 0.0,
        var balance: Double = 0.0
    ) : Parcelable {
        /**
         * Mirrors writeToParcel, a string then two doubles; a null order number reads back as
         * empty.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readDouble(),
            parcel.readDouble()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(order_no)
            parcel.writeDouble(order_money)
            parcel.writeDouble(balance)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<PayInfo> {
            override fun createFromParcel(parcel: Parcel): PayInfo {
                return PayInfo(parcel)
            }

            override fun newArray(size: Int): Array<PayInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<PaySure> {
        override fun createFromParcel(parcel: Parcel): PaySure {
            return PaySure(parcel)
        }

        override fun newArray(size: Int): Array<PaySure?> {
            return arrayOfNulls(size)
        }
    }
}
