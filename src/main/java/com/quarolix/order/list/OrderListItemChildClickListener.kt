/*
 * Routes taps on child views of order list rows to the matching order action. The main button's
 * action depends on its current text. Each branch calls an async view model method with a callback
 * object, opens a dialog, requests a permission, or jumps to another screen. Branches that call
 * the network show the fragment's loading state first. The callback objects get this listener
 * together with the order and its position as needed.
 */
package com.quarolix.order.list

import android.view.View
import android.widget.TextView
import com.amap.api.services.core.PoiItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quarolix.base.bean.order.OrderInfo
import com.quarolix.base.bean.user.UserDetail
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.utils.DialogUtil
import com.quarolix.base.utils.JumpUtil
import com.quarolix.base.utils.PermissionHelper
import com.quarolix.order.R
import com.quarolix.order.detail.OrderDetailActivity
import com.quarolix.order.dialog.OrderEvaluationDialog

class OrderListItemChildClickListener(val fragment: OrderListFragment):
    OnItemChildClickListener {
    // The row helpers reach the fragment as parent.
    val parent get() = fragment
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Disabling the view blocks repeat taps until ReenableViewRunnable runs 1000 ms later, so
        // one action is not sent twice.
        view.isEnabled = false
        view.postDelayed(ReenableViewRunnable(this,view),1000)
        // The cast assumes every adapter item is an OrderInfo.
        val data = adapter.data[position] as OrderInfo
        // Only TextView children are handled. Taps on other views do nothing beyond the one-second
        // disable.
        if (view is TextView) {
            when (view.id) {
                R.id.btnMain -> {
                    // The displayed text chooses the branch, so the text set when the row is bound
                    // decides the action. Text that matches no case falls through to else.
                    when (view.text) {
                        "接单" -> {
                            fragment.showLoading()
                            fragment.mViewModel?.acceptOrderAsync(
                                data.id,
                                CallBack.Builder(
                                    AcceptOrderSuccess(
                                        this,
                                        view,
                                        data,
                                        position
                                    ), AcceptOrderFailure(this)
                                )
                            )
                        }
                        "抢单" -> {
                            fragment.showLoading()
                            // Grabbing an order uses the same acceptOrderAsync request as
                            // accepting, but passes its own callback object instead of a success
                            // and failure pair.
                            fragment.mViewModel?.acceptOrderAsync(
                                data.id,
                                GrabOrderCallBack(this, view, data, position)
                            )
                        }
                        "聊天" -> {
                            // Only the first entry of user_all is used. Nothing happens when
                            // user_all or that entry's uid is null.
                            data.user_all?.let {
                                it[0].uid?.let { it1 ->
                                    JumpUtil.jumpChatActivity(
                                        it1,
                                        it[0].nickname
                                    )
                                }
                            }
                        }
                        "立即支付" -> {
                            fragment.showLoading()
                            fragment.mViewModel?.immediatelyAsync(
                                data.id,
                                CallBack.Builder(ImmediatelyPaySuccess(this,view),ImmediatelyPayFailure(this))
                            )
                        }
                        "签到" -> {
                            // Location permission is requested first. The granted handler receives
                            // the order, and the denied handler receives only this listener.
                            PermissionHelper.requestLocation(RequestLocationGranted(this, data),
                                RequestLocationDenied(this)
                            )
                        }
                        "联系他" -> {
                            data.user_all?.let {
                                it[0].uid?.let { it1 ->
                                    JumpUtil.jumpChatActivity(
                                        it1,
                                        it[0].nickname
                                    )
                                }
                            }
                        }
                        "完成" -> {
                            // end_time is compared in milliseconds. Before it, the user must
                            // confirm early completion in a dialog whose handler receives the
                            // order and position. At or after it, completion is requested at once.
                            if (System.currentTimeMillis() < data.end_time) {
                                DialogUtil.showAlertDialog(fragment.mActivity,
                                    "提示",
                                    "约会尚未结束，确定要提前完成？",
                                    "完成", listener = CompleteConfirmClick(this,data,position))
                            } else {
                                fragment.showLoading()
                                fragment.mViewModel?.orderCompleteAsync(
                                    data.id,
                                    OrderCompleteCallBack(
                                        this,
                                        data,
                                        position
                                    )
                                )
                            }
                        }
                        "评价" -> {
                            // The evaluation dialog opens only when is_eva is 0; otherwise the tap
                            // does nothing.
                            if (data.is_eva == 0) {
                                OrderEvaluationDialog.newInstance(data.id)
                                    .setOnCallbackListener(
                                        EvaluationCallback(
                                            this,
                                            data,
                                            position
                                        )
                                    )
                                    .show(fragment.childFragmentManager)
                            }
                        }
                        "再来一单" -> {
                            // For types 1, the first user in user_all is copied into targetUser,
                            // with null strings replaced by empty ones, before the create-order
                            // screen opens. If the first user is null, the elvis return leaves
                            // without opening anything.
                            if (data.types == 1) {
                                data.user_all?.get(0)?.let { detail ->
                                    data.targetUser = UserDetail().apply {
                                        id = detail.uid ?: ""
                                        sex = detail.sex
                                        age = detail.age ?: ""
                                        nickname = detail.nickname ?: ""
                                        weight = detail.weight
                                        height = detail.height
                                        server_level = detail.server_level
                                    }

                                    // When the first item's ob_id is "6", a video-call
                                    // confirmation dialog is shown instead, and the return skips
                                    // the create-order screen.
                                    if (data.items[0]?.ob_id == "6") {
                                        DialogUtil.showAlertDialog(
                                            view.context,
                                            "提示",
                                            "是否向${data.targetUser?.nickname}拨打视频电话？", cancelText = "取消",
                                            listener = VideoCallCancelClick(this,data)
                                        )
                                        return
                                    }
                                } ?: return
                            }
                            // Reached for any other types, and for types 1 when the first item's
                            // ob_id is not "6".
                            JumpUtil.jumpCreateOrderDetailActivity(data)
                        }
                        "拨号" -> {
                            // Dialing happens only at status 2. Camera and microphone permissions
                            // are requested with only a granted handler.
                            if (data.status == 2) {
                                PermissionHelper.requestCameraAndMic(
                                    CameraAndMicGranted(this, data)
                                )
                            }
                        }
                        else -> {
                            // Any other label containing "选择" opens the order detail screen, but
                            // only if the fragment has an activity.
                            if (view.text.contains("选择")) {
                                fragment.mActivity?.let { OrderDetailActivity.start(it, data.id) }
                            }
                        }
                    }
                }
                R.id.btnCancel -> {
                    fragment.showLoading()
                    // Cancelling passes 0 as the second argument. CancelOrderCallBack goes in the
                    // second Builder slot, and the first slot is left null.
                    fragment.mViewModel?.cancelOrder(
                        data.id,
                        0,
                        CallBack.Builder(null, CancelOrderCallBack(this, data, position))
                    )
                }
                R.id.address, R.id.addressImg -> {
                    // The address views carry a PoiItem in their tag. The map opens only when that
                    // POI's id matches the order's poiid, so a tag left over from another order is
                    // ignored.
                    if (view.tag is PoiItem) {
                        val item = view.tag as PoiItem
                        if (data.poiid == item.poiId) {
                            // The map label joins the title and snippet with two commas.
                            JumpUtil.jumpMapActivity(
                                item.latLonPoint.latitude,
                                item.latLonPoint.longitude,
                                "${item.title},,${item.snippet}"
                            )
                        }
                    }
                }
            }
        }
    }


}
