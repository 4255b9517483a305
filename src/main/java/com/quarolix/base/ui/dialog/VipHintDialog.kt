/*
 * Shows a dialog whose hint text comes from its arguments. Confirming opens HtmlActivity and
 * dismisses, while cancelling only dismisses. On any dismissal, onDismiss passes the isSure flag
 * to the optional listener. Create it through newInstance so the "hint" argument exists before
 * initEventAndData reads it.
 */
package com.quarolix.base.ui.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.widget.TextView

import com.google.android.material.button.MaterialButton
import com.quarolix.base.R
import com.quarolix.base.mv.base.BaseDialog
import com.quarolix.base.ui.activity.HtmlActivity

class VipHintDialog(var listener: ((isVip: Boolean) -> Unit)? = null) :
    BaseDialog() {
    /**
     * Set to true only by the confirm button, so every other way of dismissing reports false.
     */
    private var isSure = false
    override fun getLayout(): Int {
        return R.layout.dialog_vip_hint
    }

    override fun initEventAndData() {
        val tvHint = view!!.findViewById<TextView>(R.id.tv_hint)
        val btnCancel = view!!.findViewById<MaterialButton>(R.id.btn_cancel)
        val btnSure = view!!.findViewById<MaterialButton>(R.id.btn_sure)
        tvHint.text = arguments?.getString("hint")
        btnCancel.setOnClickListener {
            dismiss()
        }
        btnSure.setOnClickListener {
            isSure = true
            // isSure was just set, so HtmlActivity.start always receives true here.
            HtmlActivity.start(it.context, isSure)
            dismiss()
        }
    }
    init {
        setMargin(15)
    }
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Reports whether the dialog was closed via the confirm button
        listener?.invoke(isSure)
    }

    companion object {
        @JvmStatic
        fun newInstance(hint: String, listener: ((isVip: Boolean) -> Unit)? = null): VipHintDialog {
            val dialog = VipHintDialog(listener)
            val bundle = Bundle()
            // The key must match the "hint" key that initEventAndData reads.
            bundle.putString("hint", hint)
            dialog.arguments = bundle
            return dialog
        }
    }
}
