/*
 * Requests a call signature for the fragment's pending confirmed order and starts a video call
 * with it, finishing the host activity when the call callback fires. If the request fails with
 * code 119, the failure data goes to the safety-pay check, and its verification result is sent
 * with a second signature request. A failed retry, or the check's other callback, finishes the
 * activity instead.
 */
package com.quarolix.order.detail

import com.quarolix.base.net.http.CallBack
import com.quarolix.base.utils.PaySafetyUtils
import com.quarolix.trtc.CallManager

/**
 * 自动发起视频通话：获取 UserSig 后拨打，返回 119 时先走 PaySafetyUtils.safetyPay 再带签名重新获取
 */
internal class AutoCallVideoAction(private val fragment: OrderDetailFragment): () -> Unit {
    override fun invoke() {
        fragment.showLoading()
        fragment.mViewModel?.getUserSigAsync(fragment.tempConfirmOrder?.confirm_uid, fragment.tempConfirmOrder?.orderID, CallBack.Builder({ data ->
            fragment.hideLoading()
            fragment.mActivity?.let {
                CallManager.call(it, data) {
                    fragment.mActivity?.finish()
                }
            }
        }, { baseBean ->
            fragment.hideLoading()
            if (baseBean != null) {
                // Only code 119 leads anywhere; any other failure, or a null result, just hides
                // the loading and leaves the screen open.
                if (baseBean.code == 119) {
                    PaySafetyUtils.safetyPay(fragment.mActivity!!, baseBean.data, "视频通话", fragment.mViewModel, { verify ->
                        fragment.mViewModel?.getUserSigAsync(fragment.tempConfirmOrder?.confirm_uid, fragment.tempConfirmOrder?.orderID, CallBack.Builder({ sig ->
                            fragment.hideLoading()
                            fragment.mActivity?.let {
                                CallManager.call(it, sig) {
                                    fragment.mActivity?.finish()
                                }
                            }
                        }, {
                            fragment.mActivity?.finish()
                        }), verify)
                    }, {
                        fragment.mActivity?.finish()
                    })
                }
            }
        }))
    }
}
