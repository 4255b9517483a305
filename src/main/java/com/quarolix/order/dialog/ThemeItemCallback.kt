/*
 * Routes a picked theme. The video-call theme either asks to call the target user or, with no
 * target user, navigates to the video order screen with the theme's cover. Any other theme becomes
 * the first theme.
 */
package com.quarolix.order.dialog

import android.os.Bundle
import android.view.View
import androidx.navigation.Navigation
import com.quarolix.base.bean.order.ThemeItem
import com.quarolix.base.utils.DialogUtil
import com.quarolix.order.R

class ThemeItemCallback(val listener: ThemeClickListener, val anchor: View) : (ThemeItem) -> Unit {

    override fun invoke(item: ThemeItem) {
        if (item.pro_name == "视频通话") {
            // ConfirmClickListener gets this callback so the later steps can reach the target user
            // and the meet dialog.
            listener.targetUser?.apply {
                DialogUtil.showAlertDialog(
                    anchor.context, "提示",
                    "是否向${nickname}拨打视频电话？",
                    cancelText = "取消", listener = ConfirmClickListener(this@ThemeItemCallback)
                )
            } ?: run {
                Navigation.findNavController(anchor).navigate(
                    R.id.createOrderVideoFragment,
                    Bundle().apply { putString("pro_max_cover", item.pro_max_cover) }
                )
            }
        } else {
            listener.meetDialog.setFirstTheme(item)
        }
    }
}
