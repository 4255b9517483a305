package com.quarolix.order.dialog

import com.quarolix.base.bean.user.UserDetail

/**
 * Holder chain of the video-call callbacks, as SignCallback walks it: the fifth outer holds the
 * call target and the sixth is the meet dialog.
 */
class UserSigHost(val outer: L2) {
    class L2(val outer: L3)
    class L3(val outer: L4)
    class L4(val outer: L5)
    class L5(val outer: CreateOrderMeetDialog, val targetUser: UserDetail)
}
