/*
 * Cancels the activity's order on click by calling cancelOrder with 0 first; success shows a
 * notice whose dismissal finishes the activity. On error the server message is shown, and
 * confirming it retries cancelOrder with 1, which on success finishes the activity the same way.
 */
package com.quarolix.order.list

import android.content.DialogInterface
import android.view.View
import com.quarolix.base.bean.BaseBean
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.utils.DialogUtil

/**
 * 监听按钮点击事件，取消
 */
class CancelClickListener(
	private val activity: ChoseQueenActivity
) : View.OnClickListener {

	override fun onClick(v: View?) {
		// Each callback hides the loading indicator before it opens a dialog.
		activity.showLoading()
		activity.mViewModel.cancelOrder(
			activity.orderId, 0,
			object : CallBack<Any>() {
				override fun onSuccess(data: Any) {
					activity.hideLoading()
					DialogUtil.showAlertDialog(
						activity, "提示", "约会已经取消",
						dismissListener = { activity.finish() })
				}

				override fun onErr(errData: BaseBean<Any>) {
					activity.hideLoading()
					DialogUtil.showAlertDialog(
						activity, "提示", errData.message, cancelText = "取消",
						listener = { dialog, which ->
							if (which == DialogInterface.BUTTON_POSITIVE) {
								activity.showLoading()
								activity.mViewModel.cancelOrder(
									activity.orderId, 1,
									object : CallBack<Any>() {
										override fun onSuccess(data: Any) {
											activity.hideLoading()
											DialogUtil.showAlertDialog(
												activity, "提示", "约会已经取消",
												dismissListener = { activity.finish() })
										}
									})
							}
							dialog.dismiss()
						})
				}
			})
	}

}
