package com.quarolix.order.create

import com.quarolix.base.bean.user.UserDetail

/**
 * Holder chain of the submit click's nested callbacks, as CallSigRetryAction walks it:
 * outer.outer holds the call target and its outer is the fragment.
 */
class SubmitClickOuter(val outer: Level1) {
    class Level1(val outer: Level2)
    class Level2(val outer: CreateOrderMeetFragment, val targetUser: UserDetail)
}
