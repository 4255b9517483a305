/*
 * Handles taps on the applicant list's child views. The head opens that user's detail page for the
 * current order. The video button requests camera and microphone through PermissionHelper, then
 * fetches a UserSig and starts a call with CallManager. An error with code 119 sends the user
 * through pay-safety verification, which supplies a sign used to fetch the UserSig again.
 */
package com.quarolix.order.list

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.quarolix.base.bean.trtc.UserSig
import com.quarolix.base.bean.user.ApplyList
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.ui.vm.SafetyVerifyViewModel
import com.quarolix.base.utils.JumpUtil
import com.quarolix.base.utils.PaySafetyUtils
import com.quarolix.base.utils.PermissionHelper
import com.quarolix.order.R
import com.quarolix.trtc.CallManager

class RecyclerItemChildClickListener(private val activity: ChoseQueenActivity) : OnItemChildClickListener {

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, v: View, position: Int) {
        // Assumes every adapter item is an ApplyList.ApplyUser; any other item type throws here.
        val user = adapter.data[position] as ApplyList.ApplyUser
        when (v.id) {
            R.id.head -> JumpUtil.jumpUserDetailActivity(activity, null, user.uid, user.sex, is_or_id = activity.orderId)
            R.id.btn_video -> PermissionHelper.requestCameraAndMic({
                activity.showLoading()
                // Errors other than 119, and a null error, only hide the loading indicator.
                activity.mViewModel.getUserSigAsync(user.uid, null, CallBack.Builder<UserSig>(onSuccessVal = {
                    activity.hideLoading()
                    CallManager.call(activity, it)
                }, onErrVal = {
                    activity.hideLoading()
                    it ?: return@Builder
                    // 返回119时需先完成支付安全验证，再携带签名重新获取
                    if (it.code == 119) PaySafetyUtils.safetyPay(activity, it.data, "视频通话",
                            activity.mViewModel as SafetyVerifyViewModel) { sign -> activity.mViewModel.getUserSigAsync(user.uid, null, CallBack.Builder<UserSig>({
                        // The retry passes the sign from verification as an extra argument and, on
                        // success, hides the loading indicator and calls like the first attempt.
                        activity.hideLoading()
                        CallManager.call(activity, it)
                    }), sign) }
                }))
            })
        }
    }

}
