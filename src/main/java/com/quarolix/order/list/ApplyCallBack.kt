/*
 * Handles a successful apply request for an order row: it hides the fragment's loading state,
 * re-enables the tapped view, marks the order as applied and refreshes that row.
 */
package com.quarolix.order.list

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import com.quarolix.base.bean.order.OrderInfo
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.utils.DialogUtil

internal class ApplyCallBack(private val outer: InitEventLambda,private val view: View,private val orderInfo:OrderInfo,private val position:Int): CallBack<String>() {
    override fun onSuccess(data: String) {
        outer.fragment.hideLoading()
        (view as TextView).isEnabled = true
        // Set before notifyItemChanged so the rebound row reads the new flag.
        orderInfo.is_apply = 1
        outer.fragment.mAdapter.notifyItemChanged(position)
        DialogUtil.showAlertDialog(outer.fragment.mActivity,"提示","报名成功，请耐心等待结果！",
            listener = DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
    }

}
