/*
 * Data holder pairing an optional summary with a record list that must be passed in.
 */
package com.quarolix.base.bean.user

data class InvReward(
        var obj: RewardObj? = null,
        var obj_list: ArrayList<RewardRcd>
) {
    data class RewardObj(
            var ok_money:           String? = null,
            var x_money:            String? = null,
            var balance:            String? = null
    )
    /**
     * Only the type is an Int; the time and amount stay unparsed strings.
     */
    data class RewardRcd(
        var types:              Int,
        var created_at:         String,
        var money:              String
    )
}
