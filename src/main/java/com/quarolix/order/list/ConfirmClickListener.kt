/*
 * Confirms the chosen applicants for the order on click. It rejects an empty selection and, when
 * pro_type is 0, a selection larger than items.number. It then joins the checked users' uids into
 * one string and sends it to confirmOrder with an MD5 of "noPassword" plus the user's uid.
 */
package com.quarolix.order.list

import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.utils.DialogUtil
import com.quarolix.base.utils.UserUtil
import com.quarolix.base.utils.md5.MD5

/**
 * 监听按钮点击事件，点击确认约会对象
 */
class ConfirmClickListener(
	private val activity: ChoseQueenActivity
) : View.OnClickListener {

	override fun onClick(v: View?) {
		val mAdapterData = activity.mAdapter.data
		val applyList = activity.applyList
		val data_all = applyList?.data_all
		if ((mAdapterData.isNullOrEmpty() && applyList != null && data_all != null && data_all.isEmpty())
			|| activity.checkIds.isEmpty()
		) {
			ToastUtils.showShort("请选择约会对象！")
			return
		}
		if (activity.pro_type != null && activity.pro_type == 0) {
			// A null items.number counts as 0, so any selection exceeds it.
			if (activity.checkIds.size > (applyList?.items?.number ?: 0)) {
				DialogUtil.showAlertDialog(
					v!!.context, "提示", "你选择的对象人数为${activity.checkIds.size}，" +
							"超过了需求人数${applyList?.items?.number}"
				)
				return
			}
		}

		val checkIds = StringBuilder()
		// isPre picks the source: backup users in applyList.data_all, or else the adapter rows.
		// Each uid gets a trailing comma, for example "12,34,".
		if (activity.isPre) {
			activity.applyList?.data_all?.forEach {
				if (it.isCheck == true) {
					checkIds.append(it.uid).append(",")
				}
			}
		} else activity.mAdapter.data.forEach {
			if (it.isCheck == true) {
				checkIds.append(it.uid).append(",")
			}
		}

		// On success the result is saved to tempConfirmOrder before confirmOrderSuccess runs. On
		// error the page reloads.
		activity.mViewModel.confirmOrder(
			activity.orderId, checkIds.toString(),
			CallBack.Builder(
				onSuccessVal = {
					activity.tempConfirmOrder = it
					activity.confirmOrderSuccess(it)
				},
				onErrVal = {
					activity.hideLoading() // 刷新页面。
					activity.loadData()
				}
			)
			, MD5.getStringMD5("noPassword" + UserUtil.getUid()))
	}

}
