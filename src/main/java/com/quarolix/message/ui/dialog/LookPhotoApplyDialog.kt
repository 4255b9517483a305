/*
 * Shows a received flash photo in a centered dialog and lets the user open it once or confirm.
 * newInstance stores the peer uid, the photo path and is_look in the arguments. onResume reads
 * them on every resume, so a value that onActivityResult writes back is drawn again when the
 * viewer closes. An is_look of 0 means the photo can still be opened, and any other value shows
 * the expired hint. The confirm button notifies the view model and the peer, then dismisses.
 */
package com.quarolix.message.ui.dialog

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.quarolix.base.bean.message.ApplyLook
import com.quarolix.base.bean.message.TimApplyMessage
import com.quarolix.base.glide.GlideUtils
import com.quarolix.base.mv.mvvm.MvvmDialog
import com.quarolix.base.utils.JumpUtil
import com.quarolix.base.utils.XUtils
import com.quarolix.message.R
import com.quarolix.message.viewmodel.activity.ChatViewModel

class LookPhotoApplyDialog: MvvmDialog<ChatViewModel>() {

    init {
        setGravity(Gravity.CENTER).setMargin(30)
    }
    override fun getLayout() = R.layout.message_dialog_look_photo

    override fun initEventAndData() {
        requireView().findViewById<TextView>(R.id.btnCancel).setOnClickListener {
            dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
        arguments?.let {
            // The argument holds only the part that follows the OSS base url, and the two are
            // concatenated before loading.
            val url = XUtils.getBaseOssUrl() + it.getString("url")
            GlideUtils.loadPhoto(requireView().findViewById<ImageView>(R.id.iv_photo),url, 2)
            if (it.getInt("is_look") == 0) {
                requireView().findViewById<TextView>(R.id.tv_hint).text = "单击放大查看闪照照片"
                requireView().findViewById<TextView>(R.id.tv_looked).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.tv_hint).text = "照片已消失，无法再次查看"
                requireView().findViewById<TextView>(R.id.tv_looked).visibility = View.VISIBLE
            }
            requireView().findViewById<ImageView>(R.id.iv_photo).setOnClickListener { v ->
                if (it.getInt("is_look") == 0) {
                    val picList = arrayListOf<String>(url)
                    JumpUtil.jumpLookPhotoActivity(picList, this, it.getString("man_uid"), true)
                }
            }
            requireView().findViewById<TextView>(R.id.btnSure).setOnClickListener { v ->
                // 状态改变是 2
                mViewModel?.getLikeListAsync(it.getString("man_uid") ,2)
                TimApplyMessage().apply {
                    // The same peer uid receives a TimApplyMessage with applyType 2, matching the
                    // value passed to the view model just above.
                    applyType = 2
                }.send(it.getString("man_uid") ,null)
                dismiss()
            }
        }
    }

    override fun getViewModelClass() = ChatViewModel::class.java

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            // Only results for request code 666 are handled. The is_fire extra replaces is_look
            // and defaults to 0 when it is absent. For example, an is_fire of 1 makes the next
            // onResume show the expired hint and show the looked label.
            if (requestCode == 666) {
                data?.let {
                    arguments?.putInt("is_look", it.getIntExtra("is_fire" ,0))
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(man_uid: String?, applyLook: ApplyLook): LookPhotoApplyDialog {
            val dialog = LookPhotoApplyDialog()
            val bundle = Bundle()
            bundle.putString("man_uid", man_uid)
            bundle.putString("url", applyLook.url)
            bundle.putInt("is_look", applyLook.is_look)
            dialog.arguments = bundle
            return dialog
        }
    }
}
