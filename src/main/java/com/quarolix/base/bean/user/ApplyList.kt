/*
 * Holds paging state, one ApplyInfo summary, a list of ApplyUser entries and several int flags,
 * and carries them between Android components as a Parcelable on top of PaySure. Each of the three
 * classes writes its fields in a fixed order and reads them back in that same order through its
 * CREATOR. ApplyList writes its own fields first and leaves the inherited PaySure fields to the
 * superclass at the end.
 */
package com.quarolix.base.bean.user

import android.os.Parcel
import android.os.Parcelable
import com.quarolix.base.bean.order.OrderInfo
import com.quarolix.base.bean.pay.PaySure

class ApplyList() : PaySure(), Parcelable {
    var page = 1
    var items: ApplyInfo? = null
    var data_all: ArrayList<ApplyUser>? = null
    var apply_count = 0
    var is_free = 0 //0:不是免费机会 1：是免费机会
    var out_date = 0 //0:未过期
    var vip_num = 0
    var vip_level = 0 //vip 权限

    /**
     * Reads must follow the exact order writeToParcel uses: six ints, then items, then data_all,
     * then PaySure's fields.
     * Reordering either side shifts every later field.
     */
    constructor(parcel: Parcel) : this() {
        apply_count = parcel.readInt()
        is_free = parcel.readInt()
        out_date = parcel.readInt()
        vip_num = parcel.readInt()
        vip_level = parcel.readInt()
        page = parcel.readInt()
        items = parcel.readParcelable(ApplyInfo::class.java.classLoader)
        data_all = parcel.createTypedArrayList(ApplyUser.CREATOR)
        readPaySure(parcel)
    }

    /**
     * The nullable items goes through writeParcelable and data_all through writeTypedList, so a
     * null value on either side comes back as null when read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(apply_count)
        parcel.writeInt(is_free)
        parcel.writeInt(out_date)
        parcel.writeInt(vip_num)
        parcel.writeInt(vip_level)
        parcel.writeInt(page)
        parcel.writeParcelable(items,flags)
        parcel.writeTypedList(data_all)
        super.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android rebuilds the object through a static field named CREATOR, which naming the companion
     * this way provides.
     */
    companion object CREATOR : Parcelable.Creator<ApplyList> {
        override fun createFromParcel(parcel: Parcel): ApplyList {
            return ApplyList(parcel)
        }

        override fun newArray(size: Int): Array<ApplyList?> {
            return arrayOfNulls(size)
        }
    }


    /**
     * The parcel constructor reads fields in the same order writeToParcel writes them: one long,
     * four ints, pro_id, rate, isPrePay, then object_uid. The pro_type default of 0 applies only
     * when the object is built in code.
     */
    data class ApplyInfo(
        var created_at: Long,
        var reward_price: Int,//悬赏价

        var number: Int,//人数
        var pro_type: Int = 0,//自动制定者
        var pay_type: Int,//支付方式
        var pro_id: String,//订单id
        var rate: Double,//提成
        var isPrePay: Int,//0 free ,1,pre paid,2 pay in sum
        var object_uid: String
    ) : Parcelable {
        /**
         * A null string in the parcel becomes an empty string, so pro_id and object_uid are never
         * null after reading.
         */
        constructor(parcel: Parcel) : this(
            parcel.readLong(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString() ?: "",
            parcel.readDouble(),
            parcel.readInt(),
            parcel.readString() ?: ""
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(created_at)
            parcel.writeInt(reward_price)
            parcel.writeInt(number)
            parcel.writeInt(pro_type)
            parcel.writeInt(pay_type)
            parcel.writeString(pro_id)
            parcel.writeDouble(rate)
            parcel.writeInt(isPrePay)
            parcel.writeString(object_uid)

        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<ApplyInfo> {
            override fun createFromParcel(parcel: Parcel): ApplyInfo {
                return ApplyInfo(parcel)
            }

            override fun newArray(size: Int): Array<ApplyInfo?> {
                return arrayOfNulls(size)
            }
        }

    }


    /**
     * Adds time_rate, good_high and goddess_real to TargetUser for parceling. isCheck is never
     * written, so a copy read from a parcel always starts unchecked.
     */
    class ApplyUser : com.quarolix.base.bean.order.OrderInfo.TargetUser, Parcelable {
        var time_rate = 0 //时间匹配度
        var good_high = 0 //段位
        var isCheck: Boolean = false//是否被选中


        constructor()

        /**
         * Reads nine TargetUser fields and then the three extras, so super.writeToParcel must
         * write exactly those nine fields in this order. A null header_version becomes an empty
         * string.
         */
        constructor(parcel: Parcel) {
            uid = parcel.readString()
            header_version = parcel.readString()?:""
            age = parcel.readString()
            sex = parcel.readInt()
            weight = parcel.readInt()
            height = parcel.readInt()
            nickname = parcel.readString()
            experience = parcel.readString()
            server_level = parcel.readInt()
            time_rate = parcel.readInt()
            good_high = parcel.readInt()
            goddess_real=parcel.readInt()
        }

        /**
         * Superclass fields go first, then the three extras in the order the parcel constructor
         * reads them.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeInt(time_rate)
            parcel.writeInt(good_high)
            parcel.writeInt(goddess_real)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<ApplyUser> {
            override fun createFromParcel(parcel: Parcel): ApplyUser {
                return ApplyUser(parcel)
            }

            override fun newArray(size: Int): Array<ApplyUser?> {
                return arrayOfNulls(size)
            }
        }

        override fun toString(): String {
            return "ApplyUser(time_rate=$time_rate, good_high=$good_high, isCheck=$isCheck) uid=$uid, age=$age, sex=$sex, weight=$weight, height=$height, nickname=$nickname, experience=$experience)"
        }

        /**
         * Matches on uid alone against any TargetUser, so list lookups and removals succeed even
         * when the other fields differ.
         */
        override fun equals(other: Any?): Boolean {
            return if (other is OrderInfo.TargetUser) {
                other.uid == uid
            } else super.equals(other)
        }

        /**
         * Hashes uid only, which keeps equal objects in the same hash bucket, as equals requires.
         */
        override fun hashCode(): Int {
            return uid.hashCode()
        }


    }
}
