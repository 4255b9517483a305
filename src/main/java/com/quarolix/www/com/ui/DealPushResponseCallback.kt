/*
 * Ignores the response bean; it only clears inTheCall and passes null to
 * TrtcReceive.setBackgroundVideo.
 */
package com.quarolix.www.com.ui

import com.quarolix.base.BaseApplication
import com.quarolix.base.bean.BaseBean
import com.quarolix.base.bean.trtc.UserSig
import com.quarolix.www.com.utils.TrtcReceive

/**
 * 重置通话状态
 */
class DealPushResponseCallback : (BaseBean<UserSig>?) -> Unit {
    override fun invoke(bean: BaseBean<UserSig>?) {

        BaseApplication.inTheCall = ""
        TrtcReceive.setBackgroundVideo(null)
    }
}
