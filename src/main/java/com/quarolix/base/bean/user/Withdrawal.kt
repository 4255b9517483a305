package com.quarolix.base.bean.user

/**
 * Withdrawal page data: balance, the real name payouts must match, and the bound card if any.
 */
data class Withdrawal(
    var balance: String? = null,
    var realName: String? = null,
    var supportBank: Int? = 0,
    var card: Card? = null
) {
    /**
     * call_type 1 = bank card, 2 = Alipay.
     */
    data class Card(
        var id: String? = null,
        var bank_no: String = "",
        var bank_name: String = "",
        var payee: String = "",
        var call_type: Int = 1,
        var bank_img: String? = null
    )
}
