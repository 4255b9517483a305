/*
 * Holds four required and two nullable values, with equality, hashing and a string form written
 * out to cover all six properties.
 */
package com.quarolix.base.bean.order

data class CallEnd(
    var call_money: String,
    var gift_money: String,
    var is_back: Int,
    var is_text: String,
    var banned_message: String?,
    var bean_ratio: String?
) {

    /**
     * Two instances are equal only when all six properties match, and the nullable ones count as
     * equal when both are null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        // The class is final, so this check admits only CallEnd instances and smart-casts other so
        // its properties can be read below.
        if (other !is CallEnd) return false

        if (call_money != other.call_money) return false
        if (gift_money != other.gift_money) return false
        if (is_back != other.is_back) return false
        if (is_text != other.is_text) return false
        if (banned_message != other.banned_message) return false
        if (bean_ratio != other.bean_ratio) return false

        return true
    }

    override fun hashCode(): Int {
        var result = call_money.hashCode()
        result = 31 * result + gift_money.hashCode()
        result = 31 * result + is_back.hashCode()
        result = 31 * result + is_text.hashCode()
        // A null property adds 0, so equal objects that hold nulls still hash alike, as equals
        // requires.
        result = 31 * result + (banned_message?.hashCode() ?: 0)
        result = 31 * result + (bean_ratio?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CallEnd(call_money=$call_money, gift_money=$gift_money, is_back=$is_back, is_text=$is_text, banned_message=$banned_message, bean_ratio=$bean_ratio)"
    }


}
