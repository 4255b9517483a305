/*
 * Handles taps on child views of a target-user row in the order detail's video list. The head view
 * opens the user's detail page, and the video button starts a request to call that user.
 */
package com.quarolix.order.detail

import android.app.Activity
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quarolix.base.bean.order.OrderInfo
import com.quarolix.base.utils.JumpUtil
import com.quarolix.base.utils.PermissionHelper
import com.quarolix.order.R

class VideoItemChildClickListener(val fragment: OrderDetailFragment):OnItemChildClickListener{
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, v: View, position: Int) {
        // Unlike ItemChildClickListener, no order status check runs before these actions.
        val obj = adapter.data[position] as OrderInfo.TargetUser
        when (v.id) {
            R.id.head -> {
                /*跳转*/
                JumpUtil.jumpUserDetailActivity(fragment.mActivity as Activity,null, obj.uid, obj.sex, is_or_id = fragment.orderId)
            }
            R.id.btn_video -> {
                /*申请视频*/
               val action = CallTargetUserAction(this, obj)
                // The call action is handed to the camera-and-microphone permission request
                // instead of being run here directly.
                PermissionHelper.requestCameraAndMic(action)
            }
            else -> {

            }
        }
    }
}
