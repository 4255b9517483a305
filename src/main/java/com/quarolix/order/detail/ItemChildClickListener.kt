/*
 * Handles taps on child views of a target-user row on the order detail screen. A tap on the head
 * view always opens that user's detail page. Any other tap is first checked against the fragment's
 * order status and out_time, and a blocked tap shows a toast and stops. The call button fetches
 * the user's contact through the view model while the loading indicator shows, then offers to open
 * the dialer. The message button opens a chat.
 */
package com.quarolix.order.detail

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quarolix.base.bean.BaseBean
import com.quarolix.base.bean.message.WeChatQQ
import com.quarolix.base.bean.order.OrderInfo
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.utils.DialogUtil
import com.quarolix.base.utils.JumpUtil
import com.quarolix.order.R

class ItemChildClickListener(private val fragment: OrderDetailFragment) : OnItemChildClickListener {
    override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        if (view.id != R.id.head) {  /*没建立约会不能拨号*/
            // This check runs before the expiry and cancel checks. A call tap on a status 1 order
            // therefore gets this message even when out_time is also 1.
            if (view.id == R.id.btnCall && fragment.orderInfo.status == 1) {
                ToastUtils.showShort("未建立约会不能拨号！")
                return
            }
            // Message taps reach this check too, so messaging is blocked only when status is 1 and
            // out_time is 1.
            if (fragment.orderInfo.status == 1 && fragment.orderInfo.out_time == 1) {
                ToastUtils.showShort("订单已失效")
                return
            }
            if (fragment.orderInfo.status == 3) {
                ToastUtils.showShort("订单已取消")
                return
            }
        }
        // The cast expects the adapter's items to be OrderInfo.TargetUser. Any other item type
        // throws ClassCastException.
        val user = adapter.getItem(position) as OrderInfo.TargetUser
        when (view.id) {
            /*跳转*/
            R.id.head -> JumpUtil.jumpUserDetailActivity(fragment.mActivity as Activity,null, user.uid, user.sex, is_or_id = fragment.orderId)
            R.id.btnCall -> {
                /*拨号*/
                fragment.showLoading()
                // Both the success and failure callbacks hide the loading indicator started above.
                // On failure nothing else is shown.
                fragment.mViewModel?.getWeChatQQAsync(user.uid, CallBack.Builder<WeChatQQ>({ weChatQQ: WeChatQQ ->
                    fragment.hideLoading()
                    DialogUtil.showAlertDialog(
                        view.context,
                        "提示",
                        "拨打电话？",
                        weChatQQ.tel,
                        listener = DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                            val intent = Intent(Intent.ACTION_DIAL)
                            // ACTION_DIAL only puts the number into the dialer, and the user still
                            // places the call.
                            intent.data = Uri.parse("tel:" + weChatQQ.tel)
                            fragment.startActivity(intent)
                            dialog.dismiss()}
                    )
                }, { e: BaseBean<WeChatQQ>? ->
                    fragment.hideLoading()
                }))
            }
            R.id.btnMessage -> {
                // When uid is null, the message tap does nothing.
                user.uid?.let {
                    JumpUtil.jumpChatActivity(it, user.nickname)
                }
            }
            else -> {}
        }
    }
}
