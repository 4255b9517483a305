/*
 * Shows a fixed-layout dialog whose only controls are a close button and a sure button.
 * initEventAndData wires both to onClick, which reports "btn_close_sex" or "btn_sure_sex" to the
 * callback and then dismisses. hideCancel can hide the close button.
 */
package com.quarolix.base.ui.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import com.google.android.material.button.MaterialButton
import com.quarolix.base.R
import com.quarolix.base.mv.base.BaseDialog

class ComToastDialogNew : BaseDialog(), View.OnClickListener {

    init {
        this.setMargin(30)
    }

    override fun getLayout(): Int {
        return R.layout.dialog_toast_common_new
    }

    private var rsp: ((DialogInterface, String) -> Unit)? = null
    fun setOnCallbackListener(dialogCallback: (DialogInterface, String) -> Unit): ComToastDialogNew {
        this.rsp = dialogCallback
        return this
    }

    /**
     * Hides only the close button, and only if set before initEventAndData runs.
     */
    private var isHideCancel = false
    fun hideCancel(isHideCancel: Boolean): ComToastDialogNew {
        this.isHideCancel = isHideCancel
        return this
    }

    override fun initEventAndData() {
        requireView().findViewById<ImageButton>(R.id.btn_close_sex).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.btn_close_sex).visibility =
            if (isHideCancel) View.GONE else View.VISIBLE
        requireView().findViewById<MaterialButton>(R.id.btn_sure_sex).setOnClickListener(this)
    }

    /**
     * The callback runs before dismiss. Without one, either tap just dismisses.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_close_sex -> {
                rsp?.invoke(this,"btn_close_sex")
                this.dismiss()
            }
            R.id.btn_sure_sex -> {
                rsp?.invoke(this,"btn_sure_sex")
                this.dismiss()
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(
        ): ComToastDialogNew {
            val dialog = ComToastDialogNew()
            val bundle = Bundle()
            // The Bundle stays empty because initEventAndData reads no arguments.
            dialog.arguments = bundle
            return dialog
        }

    }
}
