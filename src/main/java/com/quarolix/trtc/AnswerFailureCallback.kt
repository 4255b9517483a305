/*
 * Handles a failed answer request by showing an alert about a video call error. Confirming the
 * alert finishes the room activity, and the bean argument is ignored.
 */
package com.quarolix.trtc

import com.quarolix.base.bean.BaseBean
import com.quarolix.base.bean.trtc.AnswerMoney
import com.quarolix.base.utils.DialogUtil

internal class AnswerFailureCallback(private val activity: TRTCVideoRoomActivity) : (BaseBean<AnswerMoney>?) -> Unit {

    override fun invoke(bean: BaseBean<AnswerMoney>?) {
        DialogUtil.showAlertDialog(activity,
            "视频通话",
            "视频通话出现异常"
        ) {
            activity.finish()
        }
    }
}
