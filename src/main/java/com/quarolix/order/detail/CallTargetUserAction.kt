/*
 * Starts a video call to one target user when invoked. It shows loading on the parent's fragment
 * and requests a user signature for the user's uid. On success it passes that signature to
 * CallManager.call. On a failure with code 119, it runs PaySafetyUtils.safetyPay, and its callback
 * requests the signature again and then places the call.
 */
package com.quarolix.order.detail

import com.quarolix.base.bean.order.OrderInfo
import com.quarolix.base.bean.trtc.UserSig
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.ui.vm.SafetyVerifyViewModel
import com.quarolix.base.utils.PaySafetyUtils
import com.quarolix.trtc.CallManager

/**
 * Implementing ()->Unit lets the action be passed anywhere a no-argument function is expected;
 * parent supplies the fragment whose loading UI, view model and activity are used.
 */
class CallTargetUserAction (val parent:VideoItemChildClickListener,val user: OrderInfo.TargetUser):()->Unit {
    override fun invoke() {
        parent.fragment.apply {
            showLoading()
            mViewModel?.getUserSigAsync(
                user.uid,null,
                CallBack.Builder(
                    {
                        hideLoading()
                        // Here it is the returned signature; if the fragment has no activity at
                        // this point, the signature is dropped and no call starts.
                        mActivity?.let { mActivity -> CallManager.call(mActivity, it) }
                    },
                    {
                        hideLoading()
                        //需要安全验证时，验证通过后再次获取签名并发起通话
                        if (it != null && it.code == 119) {
                            // The error's data goes to the safety check, and the cast requires
                            // mViewModel to be a SafetyVerifyViewModel.
                            mActivity?.let { mActivity ->
                                PaySafetyUtils.safetyPay(
                                    mActivity,
                                    it.data,
                                    "视频通话",
                                    mViewModel as SafetyVerifyViewModel,
                                    callBack = {
                                        mViewModel!!.getUserSigAsync(
                                            user.uid,null,CallBack.Builder({
                                                    data:UserSig ->
                                                hideLoading()
                                                // Loading was hidden at the first failure, and
                                                // mActivity!! relies on the fragment still having
                                                // its activity when the retry succeeds.
                                                CallManager.call(mActivity!!, data)
                                            }),it)

                                    }
                                )
                            }

                        }
                    }
                )
            )

        }
    }

}
