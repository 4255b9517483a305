/*
 * Opens the theme picker over the view model's themes and sends the pick to ThemeItemCallback.
 * Nothing happens while the view model has no theme list.
 */
package com.quarolix.order.dialog

import android.view.View
import com.quarolix.base.bean.order.ThemeItem
import com.quarolix.base.bean.user.UserDetail

class ThemeClickListener(val meetDialog: CreateOrderMeetDialog, val targetUser: UserDetail?) :
    View.OnClickListener {

    override fun onClick(view: View) {
        meetDialog.mViewModel?.themeList?.value?.pro_list?.let { list ->
            val proLists = ArrayList<ThemeItem>()
            proLists.addAll(list)

            // Themes already chosen are hidden while a slot is still free
            if (meetDialog.orderInfo.items[1] == null || meetDialog.orderInfo.items[2] == null) {
                for (item in meetDialog.orderInfo.items) {
                    proLists.remove(item)
                }
            }
            CreateOrderThemeDialog.newInstance(proLists)
                .setOnCallbackListener(ThemeItemCallback(this, view)).show(meetDialog.childFragmentManager)
            meetDialog.etClearFocus()
        }
    }
}
