/*
 * Hands an ApplyList to PaySafetyUtils.safetyPay, whose callback requests apply-list page
 * activity.page + 1 for the order with the callback's value.
 */
package com.quarolix.order.list

import com.quarolix.base.bean.user.ApplyList
import com.quarolix.base.utils.PaySafetyUtils

class ApplyListPayHandler(
	private val activity: ChoseQueenActivity
) : (ApplyList) -> Unit {

	override fun invoke(applyList: ApplyList) {
		PaySafetyUtils.safetyPay(activity, applyList, "换一批", activity.mViewModel) {
			activity.mViewModel.getApplyList(activity.page + 1, activity.orderId, it)
		}
	}

}
