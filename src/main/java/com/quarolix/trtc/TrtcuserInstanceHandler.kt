/*
 * Turns an id from the video room into an action on the activity it was given. Ids 2 and 3 open a
 * gift dialog, 4 opens the order dialog and 5 sends an attention request for the other user. Any
 * other id, including null, does nothing because the `when` has no else branch.
 */
package com.quarolix.trtc

import com.quarolix.base.bean.BaseBean
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.ui.dialog.GiftDialog

class TrtcuserInstanceHandler(val activity: TRTCVideoRoomActivity) : (Int?) -> Unit {
    override fun invoke(id: Int?) {
        when (id) {
            2     -> {
                // The dialog is built only once and then kept on the activity, so later taps reuse
                // the same instance.
                if (activity.giftDialog == null)
                    activity.giftDialog = GiftDialog.newInstance(activity.userSig.obj_uid) {
                        giftSendCallback(this@TrtcuserInstanceHandler)(it)
                    }
                activity.giftDialog?.show(activity.supportFragmentManager)
            }
            3     -> {
                // The dialog is shared with id 2, so if id 2 built it first, this branch shows
                // that instance and does not build one with the arguments below.
                if (activity.giftDialog == null)
                    activity.giftDialog = GiftDialog.newInstance(
                            activity.userSig.obj_uid, 2, giftPanelCallback(this@TrtcuserInstanceHandler)
                    )
                activity.giftDialog?.show(activity.supportFragmentManager)
            }

            4     -> {
                activity.showCreateOrderDialog()
            }
            5     -> {
                activity.mViewModel.attentionAsync(
                        activity.userSig.obj_uid,
                        CallBack.Builder(attentionCallback(this@TrtcuserInstanceHandler), { _: BaseBean<Boolean>? ->
                            // 关注失败时不做处理
                        })
                )
            }
        }
    }
}
