/*
 * Shows a small centered loading indicator that closes when the user touches outside it. When
 * newInstance is called with autoHide true, which is the default, the indicator also closes itself
 * after a delay. initEventAndData posts that delayed dismiss, and show logs any exception from
 * showing instead of throwing it.
 */
package com.quarolix.base.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.widget.ProgressBar
import androidx.fragment.app.FragmentManager
import com.blankj.utilcode.util.LogUtils
import com.quarolix.base.R
import com.quarolix.base.mv.base.BaseDialog

class LoadingProgressDialog : BaseDialog() {

    init {
        setGravity(Gravity.CENTER)
            .setOutCancel(true)
            .setSize(60,60)
    }

    override fun getLayout(): Int {
        return R.layout.base_dialog_layout_loading
    }

    override fun initEventAndData() {
        val bundle = arguments
        if(bundle!=null && (bundle.getBoolean("autoHide"))) {
            try {
                // The 3000 ms delay is posted on the progress bar view. The isShowing check inside
                // the runnable keeps it from dismissing a dialog that is already gone.
                requireView().findViewById<ProgressBar>(R.id.bar).postDelayed(object : Runnable {
                    override fun run() {
                        try {
                            if (dialog != null && dialog!!.isShowing) {
                                dismiss()
                            }
                        } catch (e: Exception) {
                            LogUtils.eTag("LoadingProgressDialog", e.message)
                        }
                    }

                }, 3000)
            } catch (e: Exception) {
                LogUtils.eTag("LoadingProgressDialog", e.message)
            }
        }
    }

    override fun show(manager: FragmentManager) {
        try {
            // The tag is the current time in milliseconds, so shows made in different milliseconds
            // get different tags.
            super.show(manager, System.currentTimeMillis().toString())
        } catch (e: Exception) {
            LogUtils.eTag("LoadingProgressDialog", e.message)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(autoHide: Boolean = true) = LoadingProgressDialog().apply {
            arguments = Bundle().apply {
                putBoolean("autoHide", autoHide)
            }
        }
    }
}
