/*
 * Stores the login data on the activity, posts MainInit and logs into IM with the signature. On
 * success it requests location, posts the total unread count and, only on the first pass, decides
 * whether to open the order list.
 */
package com.quarolix.www.com.ui

import com.tencent.imsdk.TIMManager
import com.quarolix.base.Constans
import com.quarolix.base.bean.user.InLogin
import com.quarolix.base.bus.LiveDataBus
import com.quarolix.base.utils.AppCheckUpdateUtils
import com.quarolix.base.utils.JumpUtil
import com.quarolix.base.utils.PermissionHelper

class LoginInfoHandler(private val activity: MainActivity) : (InLogin) -> Unit {
    override fun invoke(data: InLogin) {

        activity.inLogin = data

        LiveDataBus.get("MainInit").post(true)

        if (data.ser_name.isNotEmpty())
            // Each comma-separated piece becomes one entry, e.g. "a,b" gives two; an empty value
            // leaves the old array.
            Constans.system_Service = data.ser_name.split(",").toTypedArray()

        activity.mViewModel.loginIm(
            activity.userId,

            data.uusig
        ) { errCode, _ ->
            if (errCode != 0) {
                // Any non-zero IM error sends the user to login and skips everything below.
                activity.jumpLogin()
                return@loginIm
            }

            PermissionHelper.requestLocation()

            val manager = TIMManager.getInstance()
            val conversationList = manager.conversationList
            // Sums unread counts over all conversations, e.g. 2 and 3 unread give 5.
            val mMessageCount = conversationList.sumBy {
                it.unreadMessageNum.toInt()
            }

            LiveDataBus.get("MessageCount", Int::class.java).post(mMessageCount)

            // isJump is set at the end, so the routing below runs only once, whether or not a
            // branch matches.
            if (activity.isJump)
                return@loginIm

            if (data.is_go_order == 1) {
                // Opens the order list unless but_tag is "1" or but_tagtwo is "2"; in that case it
                // shows the login options and starts the update check.
                if (activity.inLogin?.but_tag != "1" && activity.inLogin?.but_tagtwo != "2") {
                    JumpUtil.jumpOrderMainListActivity(2)
                } else {
                    activity.showLoginOption(activity.inLogin!!)

                    AppCheckUpdateUtils(activity)
                }
            } else if (data.sex == 2 && data.isneworder == 1) {
                // When is_go_order is not 1, sex 2 with isneworder 1 also opens the order list.
                JumpUtil.jumpOrderMainListActivity(2)
            }
            activity.isJump = true
        }

    }


}
