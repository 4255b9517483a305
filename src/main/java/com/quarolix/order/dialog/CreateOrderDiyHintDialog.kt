/*
 * Centered hint dialog that can't be dismissed by tapping outside. It has a single confirm button
 * that closes it, may store a "don't show again" flag, and then runs the optional callback.
 */
package com.quarolix.order.dialog

import android.view.Gravity
import android.widget.CheckBox
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.quarolix.base.mv.base.BaseDialog
import com.quarolix.order.R

class CreateOrderDiyHintDialog(
) :
    BaseDialog() {

    init {
        setGravity(Gravity.CENTER)
            .setOutCancel(false)
            .setMargin(40)
    }


    private var rsp: (() -> Unit)? = null

    fun setOnCallbackListener(dialogCallback: () -> Unit): CreateOrderDiyHintDialog {
        rsp = dialogCallback
        return this
    }

    override fun getLayout(): Int = R.layout.order_dialog_diy_hint
    override fun initEventAndData() {
        view.findViewById<TextView>(R.id.btnSure).setOnClickListener {
            dismiss()
            // This only ever writes true under "isNotTips" in the "order" preferences. Leaving the
            // box unchecked doesn't clear a value that is already stored.
            if (view.findViewById<CheckBox>(R.id.notTips).isChecked){
                SPUtils.getInstance("order").put("isNotTips",true)
            }
            // The callback runs after the dialog is dismissed and the flag is saved.
            rsp?.invoke()
        }
    }


    companion object {
        @JvmStatic
        fun newInstance(): CreateOrderDiyHintDialog {
            return CreateOrderDiyHintDialog()
        }
    }

}
