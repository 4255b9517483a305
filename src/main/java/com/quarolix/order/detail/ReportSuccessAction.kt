/*
 * Handles a successful sign-up report: it clears loading, re-enables the TextView that sent the
 * request, refreshes the order detail and shows a confirmation dialog.
 */
package com.quarolix.order.detail

import android.content.DialogInterface
import android.view.View
import android.widget.TextView

import com.quarolix.base.utils.DialogUtil
import com.quarolix.order.R

internal class ReportSuccessAction(private val handler: InitEventHandler, private val view: View) :
    Function1<String, Unit> {
    override fun invoke(bean: String) {
        handler.fragment.hideLoading()
        (view as TextView).isEnabled = true
        // The refresh runs only when the view model exists, and it starts before the dialog
        // appears.
        handler.fragment.mViewModel?.getOrderDetail(handler.fragment.orderId)
        // Pressing the dialog's button switches the screen to its cancel state: btnChange shows 取消
        // and becomes visible, and btnMain is hidden.
        DialogUtil.showAlertDialog(
            handler.fragment.mActivity, "提示", "报名成功，请耐心等待结果！",
            listener = DialogInterface.OnClickListener { dialogInterface: DialogInterface, _: Int ->
                (handler.fragment.requireView()
                    .findViewById<View>(R.id.btnChange) as TextView).text = "取消"
                handler.fragment.requireView().findViewById<View>(R.id.btnChange)
                    .visibility = View.VISIBLE
                handler.fragment.requireView().findViewById<View>(R.id.btnMain)
                    .visibility = View.GONE
                dialogInterface.dismiss()
            }
        )
    }
}
