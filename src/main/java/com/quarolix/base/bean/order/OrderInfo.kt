/*
 * Holds one order's data for list display and for passing between Android components as a Parcel.
 * The secondary constructor rebuilds an instance by reading values in exactly the sequence
 * writeToParcel writes them, so the two must always change together; the nested TargetUser class
 * follows the same pattern for sender. itemType exposes pro_type so a multi-type adapter can pick
 * a layout per order. isNotEmpty checks the fields an order form needs, while clear and clear2
 * reset different subsets of them.
 */
package com.quarolix.base.bean.order

import android.os.Parcel
import android.os.Parcelable
import com.amap.api.services.core.PoiItem
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.quarolix.base.bean.user.UserDetail

/**
 * 关于订单的信息
 */
class OrderInfo() : MultiItemEntity, Parcelable {
    /**
     * 订单的分类
     */
    var pro_type: Int = 0
    var id: String? = null //订单id
    var out_time: Int = 0 //过期时间

    var created_at: Long = 0 //创建时间

    var is_sign: Int = 0 //是否签到

    var is_eva: Int = 0 //是否评价过
    var is_apply: Int = 0 //是否申请
    var apply_count: Int = 0 //报名数量
    var user_type: Int = 1 //订单的用户类型
    var sender: TargetUser? = null //发布者的信息
    var user_uid: String? = null //发单人
    var object_uid: String? = null //领取单的人
    var targetUser: UserDetail? = null

    /**
     * Starts as three empty slots, the same count as total_item's default; only index 0 is checked
     * by isNotEmpty.
     */
    var items: Array<ThemeItem?> = arrayOfNulls(3)//主题详情
    var item: List<String>? = null //主题的列表
    /**
     * Not written by writeToParcel, so it comes back as null after a parcel round-trip; emptyMsg,
     * pay_out_time and user_all likewise return to their defaults.
     */
    var emptyTime: Int? = null


    var pro_txt: String? = null //主题详情信息说明
    //地址信息，包括经纬度和地标
    var poiid: String? = null // 对应经纬度
    /**
     * Read back with PoiItem's own class loader, since the map library supplies this Parcelable
     * type.
     */
    var poiItem: PoiItem? = null
    var address_note: String? = null // 地标名字

    var start_time: Long = 0
    var end_time: Long = 0//结束时间
    var duration: Int = 0//开始时间时长
    var emptyMsg: String? = null

    var pay_out_time: Long = 0 // 支付过期时间

    //性别
    var sex_type: Int = 2

    var number: Int = 0
    var demand: Int = 0
    var anonymous = 0
    var reward_price: String? = null
    var types: Int = 0
    var right_pay: Int = 0
    var status: Int = 0

    var user_all: ArrayList<TargetUser>? = null //参与者信息

    /**
     * True only when every listed field is set, e.g. number = 2 with everything else filled gives
     * true, but number = 0 or a null reward_price alone gives false.
     */
    fun isNotEmpty(): Boolean {
        return items[0] != null && poiid != null && start_time > 0 && end_time > 0 && duration > 0 && duration > 0 && number > 0 && reward_price != null
    }

    /**
     * Resets the form fields, including location and counts, but keeps pro_type, id, items and
     * sex_type.
     */
    fun clear() {
        pro_txt = null
        poiid = null
        address_note = null
        start_time = 0
        end_time = 0
        duration = 0
        number = 0
        demand = 0
        anonymous = 0
        reward_price = null
    }

    /**
     * Resets only the timing and price, leaving theme, location and counts in place.
     */
    fun clear2() {
        start_time = 0
        end_time = 0
        duration = 0
        reward_price = null
    }

    /**
     * Describes a user attached to an order; its constructor and writeToParcel must keep the same
     * field sequence.
     */
    open class TargetUser() : Parcelable {
        var uid: String? = null
        var header_version: String = ""
        var age: String? = null
        var sex: Int = 0
        var weight = 0
        var height = 0
        var nickname: String? = null
        var experience: String? = null
        var server_level = 0//服务等级
        var vip_level = 0//vip等级
        var lat_lon: String = ""
        var goddess_real = 0//女神实名

        constructor(parcel: Parcel) : this() {
            uid = parcel.readString()
            // Falls back to an empty string so the non-null property never holds null.
            header_version = parcel.readString() ?: ""
            age = parcel.readString()
            sex = parcel.readInt()
            weight = parcel.readInt()
            height = parcel.readInt()
            nickname = parcel.readString()
            experience = parcel.readString()
            server_level = parcel.readInt()
            vip_level = parcel.readInt()
            lat_lon = parcel.readString() ?: ""
            goddess_real = parcel.readInt()

        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(uid)
            parcel.writeString(header_version)
            parcel.writeString(age)
            parcel.writeInt(sex)
            parcel.writeInt(weight)
            parcel.writeInt(height)
            parcel.writeString(nickname)
            parcel.writeString(experience)
            parcel.writeInt(server_level)
            parcel.writeInt(vip_level)
            parcel.writeString(lat_lon)
            parcel.writeInt(goddess_real)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Leaves out header_version, the level fields, lat_lon and goddess_real.
         */
        override fun toString(): String {
            return "TargetUser(uid=$uid, age=$age, sex=$sex, weight=$weight, height=$height, nickname=$nickname, experience=$experience)"
        }

        /**
         * The companion must be named CREATOR so Android can find it when rebuilding TargetUser
         * from a Parcel.
         */
        companion object CREATOR : Parcelable.Creator<TargetUser> {
            override fun createFromParcel(parcel: Parcel): TargetUser {
                return TargetUser(parcel)
            }

            override fun newArray(size: Int): Array<TargetUser?> {
                return arrayOfNulls(size)
            }
        }


    }

    /**
     * Lets a multi-type adapter choose a view per row, using pro_type as the type key.
     */
    override val itemType: Int get() {
        return pro_type
    }

    /**
     * Each read must match the write at the same position in writeToParcel; a read out of step
     * shifts every later field.
     */
    constructor(parcel: Parcel) : this() {
        pro_type = parcel.readInt()
        id = parcel.readString()
        out_time = parcel.readInt()
        created_at = parcel.readLong()
        is_sign = parcel.readInt()
        is_eva = parcel.readInt()
        is_apply = parcel.readInt()
        apply_count = parcel.readInt()
        user_type = parcel.readInt()
        // A null written by writeParcelable reads back as null here.
        sender = parcel.readParcelable(TargetUser::class.java.classLoader)
        user_uid = parcel.readString()
        object_uid = parcel.readString()
        targetUser = parcel.readParcelable(UserDetail::class.java.classLoader)
        item = parcel.createStringArrayList()
        // If the typed array read comes back null, a fresh three-null array is used so items stays
        // non-null.
        items = parcel.createTypedArray(ThemeItem.CREATOR) ?: arrayOfNulls(3)
        pro_txt = parcel.readString()
        poiid = parcel.readString()
        poiItem = parcel.readParcelable(PoiItem::class.java.classLoader)
        address_note = parcel.readString()
        start_time = parcel.readLong()
        end_time = parcel.readLong()
        duration = parcel.readInt()
        sex_type = parcel.readInt()
        number = parcel.readInt()
        demand = parcel.readInt()
        anonymous = parcel.readInt()
        reward_price = parcel.readString()
        types = parcel.readInt()
        right_pay = parcel.readInt()
        status = parcel.readInt()
        // rich and bd_txt come last here, matching their position at the end of writeToParcel.
        rich = parcel.readInt()
        bd_txt = parcel.readString()
    }

    companion object CREATOR : Parcelable.Creator<OrderInfo> {
        override fun createFromParcel(parcel: Parcel): OrderInfo {
            return OrderInfo(parcel)
        }

        override fun newArray(size: Int): Array<OrderInfo?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The sequence here defines the parcel layout that the Parcel constructor reads back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(pro_type)
        parcel.writeString(id)
        parcel.writeInt(out_time)
        parcel.writeLong(created_at)
        parcel.writeInt(is_sign)
        parcel.writeInt(is_eva)
        parcel.writeInt(is_apply)
        parcel.writeInt(apply_count)
        parcel.writeInt(user_type)
        parcel.writeParcelable(sender, flags)
        parcel.writeString(user_uid)
        parcel.writeString(object_uid)
        parcel.writeParcelable(targetUser, flags)
        parcel.writeStringList(item)
        parcel.writeTypedArray(items, flags)
        parcel.writeString(pro_txt)
        parcel.writeString(poiid)
        parcel.writeParcelable(poiItem, flags)
        parcel.writeString(address_note)
        parcel.writeLong(start_time)
        parcel.writeLong(end_time)
        parcel.writeInt(duration)
        parcel.writeInt(sex_type)
        parcel.writeInt(number)
        parcel.writeInt(demand)
        parcel.writeInt(anonymous)
        parcel.writeString(reward_price)
        parcel.writeInt(types)
        parcel.writeInt(right_pay)
        parcel.writeInt(status)
        parcel.writeInt(rich)
        parcel.writeString(bd_txt)
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Declared below the constructors, but its initializer runs inside this() before the secondary
     * constructor's body, so the value read from the parcel is not overwritten.
     */
    var rich: Int = 0
    var bd_txt: String? = null
    // Number of theme slots; not parcelled.
    var total_item: Int = 3

}
