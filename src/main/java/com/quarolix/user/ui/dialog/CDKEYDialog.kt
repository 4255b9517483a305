/*
 * Shows a centred dialog where the user can request a membership trial code or enter one to
 * redeem, and passes both actions to CDKEYViewModel. Both buttons first hide the soft keyboard.
 * The confirm button rejects empty input with a toast. Otherwise it submits the text, and the
 * lambda given to `CallBack.Builder` toasts its message and closes the dialog.
 */
package com.quarolix.user.ui.dialog

import android.view.Gravity
import android.widget.TextView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.quarolix.base.mv.mvvm.MvvmDialog
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.skin.SkinManager
import com.quarolix.user.R
import com.quarolix.user.viewmodel.dialog.CDKEYViewModel

class CDKEYDialog : MvvmDialog<CDKEYViewModel>() {

    init {
        setGravity(Gravity.CENTER)
        setMargin(20)
    }

    companion object {

        @JvmStatic
        fun newInstance(listener: ((code: String) -> Unit)? = null): CDKEYDialog {
            val dialog = CDKEYDialog()
            dialog.listener = listener
            return dialog
        }
    }

    var listener: ((code: String) -> Unit)? = null

    override fun getViewModelClass(): Class<CDKEYViewModel> = CDKEYViewModel::class.java

    override fun getLayout(): Int = R.layout.user_dialog_cdkey

    override fun initEventAndData() {

        // Builds the hint text; SpanUtils applies `setForegroundColor` to the segment appended
        // just before it, so only the second segment takes the skin's accent colour.
        SpanUtils.with(view!!.findViewById(R.id.tv))
            .append("会员体验码可以")
            .appendLine("兑换48小时会员")
            .setForegroundColor(SkinManager.getInstance().getColor(R.color.colorAccent))
            .append("会员体验码需要单独申请（审核时间3天）")
            .create()

        view!!.findViewById<TextView>(R.id.btn_apply_cdkey).setOnClickListener {
            KeyboardUtils.hideSoftInput(view!!.findViewById<TextInputEditText>(R.id.textInputCode))
            // Sends no input; the request is made without reading the text field.
            mViewModel?.applyCDKEYAsync()
        }

        view!!.findViewById<MaterialButton>(R.id.btn_sure).setOnClickListener {
            KeyboardUtils.hideSoftInput(view!!.findViewById<TextInputEditText>(R.id.textInputCode))
            // Only empty or null text is rejected, so whitespace-only input is still submitted.
            if (view!!.findViewById<TextInputEditText>(R.id.textInputCode).text.isNullOrEmpty()) {
                ToastUtils.showShort("请输入CDKEY!")
            } else {
                mViewModel?.putCDKEYAsync(
                    view!!.findViewById<TextInputEditText>(R.id.textInputCode).text.toString(),
                    CallBack.Builder({
                        ToastUtils.showShort(it)
                        dismiss()
                    })
                )
            }
        }
    }
}
