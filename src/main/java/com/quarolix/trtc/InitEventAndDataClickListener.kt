/*
 * On click, starts the call through trtcuserInstance with the current user's sex, loading
 * chatUserDetail first when it is missing.
 */
package com.quarolix.trtc

import android.view.View
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.roomdata.XDatabase

internal class InitEventAndDataClickListener(private val activity: TRTCVideoRoomActivity) :
    View.OnClickListener {
    override fun onClick(v: View) {
        // Falls back to 1 when the database, the DAO or the stored user is null.
        val sex = XDatabase.getAppDataBase(activity)?.userDao()?.one()?.sex ?: 1
        if (activity.chatUserDetail == null) {
            activity.mViewModel.getUserDetail(activity.userSig.obj_uid,
                CallBack.Builder({
                    activity.chatUserDetail = it
                    activity.trtcuserInstance(sex)
                })

            )
        } else {
            activity.trtcuserInstance(sex)
        }
    }
}
