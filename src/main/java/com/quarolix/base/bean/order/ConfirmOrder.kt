/*
 * Holds an order's themes, poiId, start and end times, duration, orderID, price, confirm_uid and
 * pro_type on top of PaySure. Equality and hashing compare themes by content rather than by array
 * reference.
 */
package com.quarolix.base.bean.order

import com.quarolix.base.bean.pay.PaySure

data class ConfirmOrder(
    var themes: Array<String>,
    var poiId: String,
    var start_time: Long,
    var end_time: Long,
    var duration: Int,
    var orderID: String,
    var price: String,
    var confirm_uid: String,
    var pro_type: Int
) : PaySure() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requiring the exact same runtime class means a subclass instance never equals a
        // ConfirmOrder, and the reverse holds too.
        if (javaClass != other?.javaClass) return false

        other as ConfirmOrder

        // Arrays compared with != check identity only, so contentEquals lets two orders with the
        // same theme elements match.
        if (!themes.contentEquals(other.themes)) return false
        if (poiId != other.poiId) return false
        if (start_time != other.start_time) return false
        if (end_time != other.end_time) return false
        if (duration != other.duration) return false
        if (orderID != other.orderID) return false
        if (price != other.price) return false
        // confirm_uid is not compared, so instances that differ only in it are equal; hashCode
        // leaves it out too, which keeps the two methods consistent.
        if (pro_type != other.pro_type) return false

        return true
    }

    override fun hashCode(): Int {
        // contentHashCode mirrors contentEquals above, so equal themes arrays give equal hashes.
        var result = themes.contentHashCode()
        result = 31 * result + poiId.hashCode()
        result = 31 * result + start_time.hashCode()
        result = 31 * result + end_time.hashCode()
        result = 31 * result + duration
        result = 31 * result + orderID.hashCode()
        result = 31 * result + price.hashCode()
        result = 31 * result + pro_type.hashCode()
        return result
    }

    override fun toString(): String {
        // contentToString prints the theme elements instead of the array's identity.
        return "ConfirmOrder(themes=${themes.contentToString()}, poiId=$poiId, start_time=$start_time, end_time=$end_time, duration=$duration, orderID=$orderID, price=$price, confirm_uid=$confirm_uid, pro_type=$pro_type)"
    }
}
