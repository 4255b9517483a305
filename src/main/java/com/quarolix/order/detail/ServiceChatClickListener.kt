/*
 * Opens a support chat, choosing the account by the uid modulo the number of accounts. A uid of
 * "1007" with 3 accounts gives index 2, and a non-numeric uid uses index 0.
 */
package com.quarolix.order.detail

import android.view.View

import com.quarolix.base.Constans
import com.quarolix.base.utils.JumpUtil
import com.quarolix.base.utils.UserUtil

object ServiceChatClickListener : View.OnClickListener {

    override fun onClick(v: View?) {
        var index = 0
        try {
            index = Integer.parseInt(UserUtil.getUid()) % Constans.system_Service.size
        } catch (e: Exception) {
        }
        JumpUtil.jumpChatActivity(Constans.system_Service[index], "天使的面具客服")
    }
}
