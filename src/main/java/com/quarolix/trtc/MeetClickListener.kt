/*
 * Opens the create-order dialog, first loading the peer's user details once and caching them on
 * the activity.
 */
package com.quarolix.trtc

import android.view.View

import com.quarolix.base.bean.user.UserDetail
import com.quarolix.base.net.http.CallBack

internal class MeetClickListener(private val activity: TRTCVideoRoomActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        // Only the first click fetches; later clicks use the cached details directly.
        if (activity.chatUserDetail == null) {
            activity.mViewModel.getUserDetail(
                activity.userSig.obj_uid,
                CallBack.Builder<UserDetail>({
                    activity.chatUserDetail = it
                    activity.showCreateOrderDialog()
                }))
        } else {
            activity.showCreateOrderDialog()
        }
    }
}
