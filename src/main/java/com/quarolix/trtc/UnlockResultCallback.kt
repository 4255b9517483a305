/*
 * Shows the unlocked social accounts from data, my_wechat and my_qq each on its own line, in an
 * alert on the outer callback's activity. The alert's single button only dismisses it.
 */
package com.quarolix.trtc

import com.quarolix.base.bean.message.WeChatQQ
import com.quarolix.base.utils.DialogUtil

internal class UnlockResultCallback(private val outer: ShowTRTCVideoEndCallback) : (WeChatQQ) -> Unit {

    override fun invoke(data: WeChatQQ) {
        DialogUtil.showAlertDialog(
            outer.activity,
            "她的社交账号",
            "微信:${data.my_wechat}\nQQ:${data.my_qq}",
            "确定",
            null,
            false,
            false,
            null,
            false,
            { dialog, _ ->
                dialog.dismiss()
            },
            null
        )
    }
}
