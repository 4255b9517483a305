/*
 * Loads the next page of applicants for the current order with the activity's ApplyListPayHandler.
 */
package com.quarolix.order.list

import android.view.View

class FootViewClickListener(private val activity: ChoseQueenActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.mViewModel.getApplyList(activity.page + 1, activity.orderId, callBack = ApplyListPayHandler(activity))
    }
}
