/*
 * Opens the demand dialog from the meet dialog and hands its result to DemandCallback. The dialog
 * is seeded with the order's current number, drink demand and anonymity, plus the VIP level.
 */
package com.quarolix.order.dialog

import android.view.View
import com.quarolix.base.bean.user.UserDetail

class DemandClickListener(val meetDialog: CreateOrderMeetDialog, val targetUser: UserDetail?) :
    View.OnClickListener {

    override fun onClick(view: View) {
        meetDialog.apply {
            // The demand dialog opens only after an end time has been set, but focus is cleared
            // either way. A number of 0 is shown as 1, and a missing VIP level as 0.
            if (orderInfo.end_time > 0) {
                CreateOrderDemandDialog.newInstance(
                    targetUser != null,
                    isShowDrink,
                    CreateOrderDemandDialog.CallbackData(
                        if (orderInfo.number == 0) 1 else orderInfo.number,
                        orderInfo.demand,
                        orderInfo.anonymous,
                        mViewModel?.themeList?.value?.vip_level ?: 0
                    )
                ).setOnCallbackListener(DemandCallback(this@DemandClickListener, view))
                    .show(childFragmentManager)
            }
            etClearFocus()
        }
    }
}
