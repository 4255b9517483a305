/*
 * Holds two counters, both defaulting to 0 so an instance can be built without arguments, and
 * compares and hashes by both.
 */
package com.quarolix.base.bean.order

data class OrderGoingNewBean(
    var ongoingnum: Int = 0,
    var newnum: Int = 0
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is OrderGoingNewBean) return false

        if (ongoingnum != other.ongoingnum) return false
        if (newnum != other.newnum) return false

        return true
    }

    override fun hashCode(): Int {
        // Int.hashCode is the value itself, so ongoingnum=2 and newnum=3 hash to 31*2+3 = 65.
        var result = ongoingnum.hashCode()
        result = 31 * result + newnum.hashCode()
        return result
    }

    override fun toString(): String {
        return "OrderGoingNewBean(ongoingnum=$ongoingnum, newnum=$newnum)"
    }


}
