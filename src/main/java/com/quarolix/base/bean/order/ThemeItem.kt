/*
 * Carries one order or theme entry through Android Parcel serialization and a multi-type list
 * adapter. The Parcel constructor reads fields in exactly the order writeToParcel writes them.
 * Equality and hashing depend only on ob_id, and itemType picks the row kind from pro_video_cover.
 */
package com.quarolix.base.bean.order

import android.os.Parcel
import android.os.Parcelable

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 订单/专题
 * [ob_id]  订单ID
 * [pro_name] 套装名称
 * [pro_cover] 图片
 * [pro_max_cover] 大图
 * [pro_info] 套装描述
 * [price] 价格
 * [ptype] 套装类型
 * [pro_keywork] 套装关键字
 * [pro_time] 订单创建日期
 * [pro_video_cover] 视频封面图
 */
data class ThemeItem(
    var ob_id: String,
    var pro_name: String,
    var pro_cover: String,
    var pro_max_cover: String,
    var pro_info: String,
    var price: Double,
    var ptype: String,
    var pro_keywork: String,
    var pro_time: String,
    var pro_video_cover: String?
) : Parcelable, MultiItemEntity {
    /**
     * Each null string read back becomes "", so a null pro_video_cover returns as "", which still
     * gives itemType 0.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readDouble(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(ob_id)
        parcel.writeString(pro_name)
        parcel.writeString(pro_cover)
        parcel.writeString(pro_max_cover)
        parcel.writeString(pro_info)
        // The double sits between pro_info and ptype, so any reordering here must be matched in
        // the Parcel constructor.
        parcel.writeDouble(price)
        parcel.writeString(ptype)
        parcel.writeString(pro_keywork)
        parcel.writeString(pro_time)
        parcel.writeString(pro_video_cover)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return ob_id
    }

    // 1.有视频封面  0.无视频封面
    override val itemType get() = if (pro_video_cover.isNullOrEmpty()) 0 else 1

    /**
     * Two ThemeItems with the same ob_id are equal even when price or names differ.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is ThemeItem) {
            return other.ob_id == this.ob_id
        } else super.equals(other)
    }

    /**
     * This uses the same single key as equals, so hash-based sets keep one entry per ob_id.
     */
    override fun hashCode(): Int {
        return ob_id.hashCode()
    }

    companion object CREATOR : Parcelable.Creator<ThemeItem> {
        override fun createFromParcel(parcel: Parcel): ThemeItem {
            return ThemeItem(parcel)
        }

        override fun newArray(size: Int): Array<ThemeItem?> {
            return arrayOfNulls(size)
        }
    }
}
