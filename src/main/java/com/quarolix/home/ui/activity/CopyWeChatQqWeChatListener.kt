/*
 * Copies the WeChat id held by a WeChatQQ message bean to the clipboard and shows a success toast.
 * It follows the same flow as the UserDetail WeChat copier but reads from a different source.
 */
package com.quarolix.home.ui.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View

import com.blankj.utilcode.util.ToastUtils
import com.quarolix.base.bean.message.WeChatQQ

class CopyWeChatQqWeChatListener(private val weChatQQ: WeChatQQ) : View.OnClickListener {

    override fun onClick(view: View) {
        val cmb = view.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cmb.setPrimaryClip(ClipData.newPlainText("Label", weChatQQ.my_wechat))
        ToastUtils.showShort("微信号复制成功！")
    }
}
