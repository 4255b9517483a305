/*
 * Click handler that copies the user's QQ number from UserDetail to the system clipboard and
 * confirms with a short toast.
 */
package com.quarolix.home.ui.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View

import com.blankj.utilcode.util.ToastUtils
import com.quarolix.base.bean.user.UserDetail

class CopyDetailQqListener(private val userDetail: UserDetail) : View.OnClickListener {

    override fun onClick(view: View) {
        val cmb = view.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip label is fixed; the copied text is my_qq, and it replaces whatever the
        // clipboard held.
        cmb.setPrimaryClip(ClipData.newPlainText("Label", userDetail.my_qq))
        ToastUtils.showShort("QQ号复制成功！")
    }
}
