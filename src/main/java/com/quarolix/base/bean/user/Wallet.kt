package com.quarolix.base.bean.user

/**
 * One page of wallet records.
 */
data class Wallet(
    var list_val: MutableList<WalletItem> = mutableListOf()
) {
    /**
     * with_type 1 = spent, else received; money_type 1 = coins (beans), else cash (money).
     */
    data class WalletItem(
        val vua: String? = null,
        val header_version: String? = null,
        val nickname: String? = null,
        val str_text: String = "",
        val created_at: Long = 0,
        val with_type: Int = 0,
        val money_type: Int = 0,
        val beans: String? = null,
        val money: String? = null
    )
}
