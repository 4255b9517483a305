/*
 * Finishes a call from a CallEnd result without touching the loading indicator. It leaves the
 * room, toasts any banned_message, and shows the end-of-call summary for the constructor's
 * duration.
 */
package com.quarolix.trtc

import com.blankj.utilcode.util.ToastUtils
import com.quarolix.base.bean.order.CallEnd
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.utils.TimeUtil

internal class HangupEndHandler(private val activity: TRTCVideoRoomActivity, private val duration: Int) :
    Function1<CallEnd, Unit> {
    override fun invoke(it: CallEnd) {
        activity.exitRoom()
        if (!it.banned_message.isNullOrEmpty()) {
            ToastUtils.showLong(it.banned_message)
        }
        // When chatUserDetail is null, it is fetched for obj_uid first, and the summary appears
        // only from that fetch's success callback.
        if (activity.chatUserDetail == null) {
            activity.mViewModel.getUserDetail(activity.userSig.obj_uid,
                CallBack.Builder({ user ->
                    activity.chatUserDetail = user
                    activity.showTRTCVideoEnd(
                        TimeUtil.second2ChineseString(duration),
                        it.call_money,
                        it.gift_money,
                        it.bean_ratio
                    )
                })

            )
        } else {
            activity.showTRTCVideoEnd(
                TimeUtil.second2ChineseString(duration),
                it.call_money,
                it.gift_money,
                it.bean_ratio
            )
        }
    }
}
