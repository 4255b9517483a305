/*
 * Picks the support account the same way: the parsed uid modulo the account count. A uid of "10"
 * with 4 accounts gives index 2, and a parse failure leaves index 0.
 */
package com.quarolix.order.detail

import android.view.View

import com.quarolix.base.Constans
import com.quarolix.base.utils.JumpUtil
import com.quarolix.base.utils.UserUtil

object ServiceChatClickListener2 : View.OnClickListener {

    override fun onClick(v: View?) {
        var index = 0
        try {
            index = Integer.parseInt(UserUtil.getUid()) % Constans.system_Service.size
        } catch (e: Exception) {
        }
        JumpUtil.jumpChatActivity(Constans.system_Service[index], "天使的面具客服")
    }
}
