/*
 * Holds an action with from_status and to_status strings, and compares, hashes and prints
 * instances by all three.
 */
package com.quarolix.base.bean.order

data class OrderChangeBean(
    var action: String,
    var from_status: String,
    var to_status: String
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is OrderChangeBean) return false

        if (action != other.action) return false
        if (from_status != other.from_status) return false
        if (to_status != other.to_status) return false

        return true
    }

    override fun hashCode(): Int {
        // Each string is folded in with factor 31 in declaration order, so swapping from_status
        // and to_status usually changes the hash.
        var result = action.hashCode()
        result = 31 * result + from_status.hashCode()
        result = 31 * result + to_status.hashCode()
        return result
    }

    override fun toString(): String {
        return "OrderChangeBean(action=$action, from_status=$from_status, to_status=$to_status)"
    }
}
