/*
 * Once a UserSig arrives, hides the list's loading indicator and starts a call through
 * CallManager, but only while the fragment still has an activity.
 */
package com.quarolix.order.list

import com.quarolix.base.bean.trtc.UserSig
import com.quarolix.trtc.CallManager

/**
 * 获取到UserSig后发起通话
 */
class OrderCallSigAction(private val parent: OrderChildClickListener) :
    Function1<UserSig, Unit> {
    override fun invoke(data: UserSig) {
        parent.parent.hideLoading()
        parent.parent.mActivity?.apply {
            CallManager.call(this, data)
        }
    }
}
