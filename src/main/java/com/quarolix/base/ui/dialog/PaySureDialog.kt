/*
 * Shows a centered confirmation dialog before a payment runs. newInstance stores title, optional
 * subtitle and description in the arguments bundle, and the caller then hands over the pay action
 * with setListener. initEventAndData copies those texts into the layout and wires two buttons:
 * btnSet opens the pay-safety screen, and btnPay runs the stored action. Both buttons dismiss the
 * dialog afterward.
 */
package com.quarolix.base.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.google.android.material.button.MaterialButton
import com.quarolix.base.R
import com.quarolix.base.mv.mvvm.MvvmDialog
import com.quarolix.base.ui.vm.PayViewModel
import com.quarolix.base.utils.JumpUtil

/**
 * The pay callback is held only in this field and is never put in the arguments bundle, so a
 * recreated dialog closes itself.
 */
class PaySureDialog : MvvmDialog<PayViewModel>() {
    private var listener: ((() -> Unit))? = null

    init {
        setGravity(Gravity.CENTER)
            .setMargin(20)
    }


    @LayoutRes
    override fun getLayout(): Int {
        return R.layout.dialog_pay_sure
    }

    override fun getViewModelClass(): Class<PayViewModel> {
        return PayViewModel::class.java
    }

    override fun initEventAndData() {
        // Recreated by the system (rotation, process restore), the dialog has lost its pay
        // callback, so it closes and the user starts the payment again.
        if (listener == null) {
            dismiss()
            return
        }
        arguments?.run {
            requireView().findViewById<TextView>(R.id.title).run {
                text = getString("title")
            }
            // The subtitle view is made visible only when a subtitle was passed; with null it
            // keeps whatever visibility the layout gives it.
            getString("subTitle")?.let { subTitle ->
                requireView().findViewById<TextView>(R.id.subTitle).run {
                    visibility = View.VISIBLE
                    text = subTitle
                }
            }
            requireView().findViewById<TextView>(R.id.description).run {
                text = getString("description")
            }
        }
        requireView().findViewById<MaterialButton>(R.id.btnSet).run {
            setOnClickListener {
                // This path leaves the payment without running the listener.
                JumpUtil.jumpPaySafetyActivity(1)
                dismiss()
            }
        }
        requireView().findViewById<MaterialButton>(R.id.btnPay).run {
            setOnClickListener {
                // The action runs before dismiss, so it executes while the dialog is still
                // attached.
                listener?.invoke()
                dismiss()
            }
        }
    }


    companion object {
        @JvmStatic
        fun newInstance(title: String = "", subTitle: String? = null, description: String = ""): PaySureDialog {
            val dialog = PaySureDialog()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("subTitle", subTitle)
            bundle.putString("description", description)
            dialog.arguments = bundle
            return dialog
        }
    }

    /**
     * Call this after newInstance and before the view is set up, otherwise initEventAndData finds
     * no listener and closes the dialog at once.
     */
    fun setListener(listener: () -> Unit) {
        this.listener = listener
    }
}
