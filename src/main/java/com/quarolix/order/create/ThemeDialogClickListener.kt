/*
 * Opens a theme picker built from a copy of the view model's pro_list. A theme named as a video
 * call either asks to call the target user or opens the video page. Any other theme goes to the
 * fragment's setFirstTheme. Nothing happens when theme data is not loaded.
 */
package com.quarolix.order.create

import android.content.DialogInterface
import android.view.View
import androidx.core.os.bundleOf
import androidx.navigation.Navigation
import com.quarolix.base.bean.order.ThemeItem
import com.quarolix.base.bean.user.UserDetail
import com.quarolix.base.utils.DialogUtil
import com.quarolix.base.utils.PermissionHelper
import com.quarolix.order.R
import com.quarolix.order.dialog.CreateOrderThemeDialog

class ThemeDialogClickListener (
    private val fragment:CreateOrderMeetFragment,
    private val targetUser:UserDetail?
) :View.OnClickListener{
    override fun onClick(v: View) {
        // Missing theme data or a missing pro_list returns before anything else, including the
        // focus clear at the end.
        val  themeLinkList  =  fragment.mViewModel?.themeList?.value ?: return
        val list = themeLinkList.pro_list ?: return
        // Copying into a new list lets picked themes be removed without changing the view model's
        // list.
        val activityItems =  ArrayList<ThemeItem>()
        activityItems.addAll(list)
        val items = fragment.orderInfo.items

        // While a theme slot is still free, don't offer the themes already picked
        if (null == items[1] || null == items[2]) {
            // Each picked item is removed by equality. Once slots 1 and 2 are both filled, nothing
            // is removed and every theme is offered.
            for (item in items) {
                (activityItems as MutableCollection<ThemeItem?>).remove(item)
            }
        }
        CreateOrderThemeDialog.newInstance(activityItems).setOnCallbackListener { data ->
            if (data.pro_name == "视频通话") {
                // With a target user, a confirm dialog asks before calling. Without one, the app
                // navigates to createOrderVideoFragment with the theme's cover.
                if (targetUser != null) {
                    DialogUtil.showAlertDialog(
                        v.context,
                        "提示",
                        "是否向" + targetUser.nickname + "拨打视频电话？",
                        null,
                        "取消",
                        false,
                        false,
                        null,
                        false,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                dialog.dismiss()
                                // Only the positive button requests camera and mic, and the
                                // callback receives this anonymous listener.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    PermissionHelper.requestCameraAndMic( CameraAndMicPermissionCallback( this))
                                }
                            }
                        },
                        null
                    )
                } else {
                    Navigation.findNavController(v).navigate(
                        R.id.createOrderVideoFragment, bundleOf(
                            "pro_max_cover" to data.pro_max_cover
                        )
                    )
                }
            } else {
                fragment.setFirstTheme(data)
            }
        }.show(fragment.childFragmentManager)
        fragment.etClearFocus()
    }
}
