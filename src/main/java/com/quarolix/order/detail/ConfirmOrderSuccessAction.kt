/*
 * Runs the same signature, call and finish flow as the automatic call, but uses the confirmed
 * order passed in at construction rather than the fragment's pending one.
 */
package com.quarolix.order.detail

import com.quarolix.base.bean.order.ConfirmOrder
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.utils.PaySafetyUtils
import com.quarolix.trtc.CallManager

/**
 * 确认订单成功后发起视频通话：获取 UserSig 后拨打，返回 119 时先走 PaySafetyUtils.safetyPay 再带签名重新获取
 */
internal class ConfirmOrderSuccessAction(private val fragment: OrderDetailFragment, private val confirmOrder: ConfirmOrder): () -> Unit {
    override fun invoke() {
        fragment.showLoading()
        fragment.mViewModel?.getUserSigAsync(confirmOrder.confirm_uid, confirmOrder.orderID, CallBack.Builder({ data ->
            fragment.hideLoading()
            fragment.mActivity?.let {
                CallManager.call(it, data) {
                    fragment.mActivity?.finish()
                }
            }
        }, { baseBean ->
            fragment.hideLoading()
            // On code 119 the safety-pay check runs with the failure data, and its verification
            // result is sent with the retried signature request. Other failures do nothing beyond
            // hiding the loading.
            if (baseBean?.code == 119) {
                PaySafetyUtils.safetyPay(fragment.mActivity!!, baseBean.data, "视频通话", fragment.mViewModel, { verify ->
                    fragment.mViewModel!!.getUserSigAsync(confirmOrder.confirm_uid, confirmOrder.orderID, CallBack.Builder({ sig ->
                        fragment.hideLoading()
                        fragment.mActivity?.let {
                            CallManager.call(it, sig) {
                                fragment.mActivity?.finish()
                            }
                        }
                    }, {
                        // A failed retry finishes the activity rather than showing an error.
                        fragment.mActivity?.finish()
                    }), verify)
                }, {
                    fragment.mActivity?.finish()
                })
            }
        }))
    }
}
