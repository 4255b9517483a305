/*
 * Models the red-packet sending rules the server returns and, through red_list, a single packet
 * together with its sender. Only Info is Parcelable, so a packet can be passed between screens
 * while the rules stay in memory. Info's nullable Int flags go through writeValue and readValue,
 * so an absent flag stays null instead of turning into 0.
 */
package com.quarolix.base.bean.user

import android.os.Parcel
import android.os.Parcelable

/**
 * Red-packet sending rules and limits (rules, limit options, coin balance x_money, bonus ratio
 * red_bl, max_num bags, min_coin per bag), or, in red_list, one red packet.
 */
data class RedBagInfo(
    var rules: String? = null,
    var limit: ArrayList<String>? = null,
    var x_money: String? = null,
    var red_bl: Double? = null,
    var max_num: Int? = null,
    var min_coin: Int? = null,
    var red_list: Info? = null
) {
    /**
     * A red packet and its sender. red_type 2 = password packet (com_prompt is the hint);
     * status 1 = can be opened, 2 = all handed out, 3 = already opened; red_status 1 = luckiest.
     */
    data class Info(
        var uid: String? = null,
        var header_version: String? = null,
        var nickname: String? = null,
        var sex: Int? = null,
        var goddess_real: Int? = null,
        var is_real: Int? = null,
        var is_vip: Int? = null,
        var red_type: Int? = null,
        var red_status: Int? = null,
        var status: Int? = null,
        var content: String? = null,
        var com_prompt: String? = null,
        var money: String? = null,
        var my_money: String? = null
    ) : Parcelable {
        /**
         * Reads three strings, seven Int values and then four strings, in exactly the order
         * writeToParcel writes them. Moving or adding a field means changing both places in the
         * same way, or values land in the wrong properties.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(uid)
            parcel.writeString(header_version)
            parcel.writeString(nickname)
            parcel.writeValue(sex)
            parcel.writeValue(goddess_real)
            parcel.writeValue(is_real)
            parcel.writeValue(is_vip)
            parcel.writeValue(red_type)
            parcel.writeValue(red_status)
            parcel.writeValue(status)
            parcel.writeString(content)
            parcel.writeString(com_prompt)
            parcel.writeString(money)
            parcel.writeString(my_money)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Naming the companion CREATOR makes it the static CREATOR field that Parcel looks up when
         * rebuilding an Info.
         */
        companion object CREATOR : Parcelable.Creator<Info> {
            override fun createFromParcel(parcel: Parcel): Info {
                return Info(parcel)
            }

            override fun newArray(size: Int): Array<Info?> {
                return arrayOfNulls(size)
            }
        }
    }
}
