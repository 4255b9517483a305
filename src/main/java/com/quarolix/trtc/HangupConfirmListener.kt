/*
 * Handles the hangup confirmation dialog. On the positive button it disables the hangup button,
 * shows loading, asks the view model to stop the order with the elapsed duration, and signals the
 * hangup through CallManager. A successful stop leaves the room and shows the summary, fetching
 * chatUserDetail first when it is missing. A failed stop just closes the activity.
 */
package com.quarolix.trtc

import android.content.DialogInterface
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.utils.TimeUtil

internal class HangupConfirmListener(private val activity: TRTCVideoRoomActivity, private val duration: Int) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // -1 is DialogInterface.BUTTON_POSITIVE; any other button only dismisses the dialog.
        if (which == -1) {
            val btnHangup = activity.findViewById<FloatingActionButton>(R.id.btnHangup)
            // Disabling the button keeps a second tap from sending another stop request while this
            // one is pending.
            btnHangup.isEnabled = false
            activity.showLoading(false)
            activity.mViewModel.stopCallAsync(activity.userSig.orderid, duration, 1,
                CallBack.Builder({ stopCall ->
                    activity.hideLoading()
                    activity.exitRoom()
                    if (!stopCall.banned_message.isNullOrEmpty()) {
                        ToastUtils.showLong(stopCall.banned_message)
                    }
                    if (activity.chatUserDetail == null) {
                        activity.mViewModel.getUserDetail(activity.userSig.obj_uid,
                            CallBack.Builder({
                                activity.chatUserDetail = it
                                activity.showTRTCVideoEnd(
                                    TimeUtil.second2ChineseString(duration),
                                    stopCall.call_money,
                                    stopCall.gift_money,
                                    stopCall.bean_ratio
                                )
                            })

                        )
                    } else {
                        activity.showTRTCVideoEnd(
                            TimeUtil.second2ChineseString(duration),
                            stopCall.call_money,
                            stopCall.gift_money,
                            stopCall.bean_ratio
                        )
                    }
                }, {
                    // On failure no summary is shown; loading is hidden and the activity closes.
                    activity.hideLoading()
                    activity.finish()
                })
            )
            // Runs right after the stop request is queued, not after its reply arrives.
            CallManager.hangup(activity.userSig.obj_uid, duration.toString(), 5)
        }
        dialog.dismiss()
    }
}
