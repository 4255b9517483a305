/*
 * Runs after the photo-access request succeeds. It sends an IM apply message of type 1 to the
 * viewed user. When that send succeeds, the unlock button is hidden and the lock text says the
 * request is waiting for the other side's approval; on failure, the error message is shown as a
 * toast.
 */
package com.quarolix.home.ui.activity

import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.button.MaterialButton
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMValueCallBack
import com.quarolix.base.bean.message.TimApplyMessage
import com.quarolix.home.R

class PhotoApplyResultHandler(private val outer: PhotoApplyHandler) : (Any) -> Unit {

    override fun invoke(it: Any) {
        val message = TimApplyMessage()
        message.applyType = 1
        message.send(outer.activity.uid, object : TIMValueCallBack<TIMMessage> {
            override fun onSuccess(p0: TIMMessage?) {
                // Views are looked up as nullable, so a missing view is skipped and does not cause
                // a crash.
                val button = outer.activity.findViewById<MaterialButton?>(R.id.btnUnlock)
                button?.visibility = View.GONE
                val content = outer.activity.findViewById<TextView?>(R.id.tv_lock)
                content?.text = "申请已发送，待对方确认后即可查看相册"

            }

            override fun onError(code: Int, msg: String?) {
                // A null error message shows no toast.
                msg?.let { ToastUtils.showShort(it) }
            }

        })
    }
}
