/*
 * Collects an invitation code in a centered dialog and reports the outcome through a single
 * listener. Typing past five characters sends a bind request in mode 0 whose errors only show a
 * toast. The submit button sends a mode-1 request and, on success, passes the typed code to the
 * listener and closes. The skip button passes an empty string. The delivered flag links these
 * paths to onDismiss, so closing the dialog by any other route also reports an empty string and no
 * path reports twice.
 */
package com.quarolix.user.ui.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.quarolix.base.mv.mvvm.MvvmDialog
import com.quarolix.base.net.http.CallBack
import com.quarolix.user.R
import com.quarolix.user.viewmodel.dialog.InvUserViewModel
import kotlin.jvm.JvmStatic

class InvInputDialog : MvvmDialog<InvUserViewModel>() {

    init {
        setGravity(Gravity.CENTER).setMargin(20)
    }

    override fun getViewModelClass(): Class<InvUserViewModel> = InvUserViewModel::class.java

    override fun getLayout(): Int = R.layout.user_dialog_inv_input

    /**
     * Receives either the entered code or an empty string; when null, every path still closes the
     * dialog but reports nothing.
     */
    private var listener: ((code: String) -> Unit)? = null

    /**
     * True once skip or a successful submit has called the listener; onDismiss reads it and then
     * clears it.
     */
    private var delivered = false

    companion object {
        @JvmStatic
        fun newInstance(outCancel: Boolean, isMan: Boolean = true, listener: ((code: String) -> Unit)? = null):InvInputDialog {
            val fragment = InvInputDialog()
            fragment.setOutCancel(outCancel)
            val bundle = Bundle()
            bundle.putBoolean("isMan", isMan)
            fragment.arguments = bundle
            fragment.setListener(listener)
            return fragment
        }
    }

    fun getListener(): ((code: String) -> Unit)? {
        return listener
    }

    fun setListener(listener: ((code: String) -> Unit)?) {
        this.listener = listener
    }

    override fun initEventAndData() {
        // Asks for the soft keyboard to be shown when the window appears, so the user can type at
        // once.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        (requireView().findViewById<TextView>(R.id.description)).setText("邀请码可以向你的推荐人获取")
        (requireView().findViewById<TextInputEditText>(R.id.textInputCode)).addTextChangedListener(object:TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                p0?.let {
                    // Six or more characters triggers a request on every later edit too; typing a
                    // seven-character code sends two mode-0 requests, at six and at seven
                    // characters.
                    if (it.length > 5) {
                        mViewModel?.invBindAsync(it.toString(), 0,CallBack.Builder<String>({

                        },{
                            ToastUtils.showShort(it?.message)
                        }))
                    }
                }
            }

        })
        (requireView().findViewById<TextView>(R.id.btnJump)).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.let {
                    // Skipping reports an empty code once; the dismiss that follows does not
                    // send it again.
                    it("")
                }
                delivered = true
                dismiss()
            }
        })
        (requireView().findViewById<MaterialButton>(R.id.btnSubmit)).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only a null or empty field is rejected here; whitespace-only input passes and is
                // sent as typed.
                if(requireView().findViewById<TextInputEditText>(R.id.textInputCode).text.isNullOrEmpty()){
                    ToastUtils.showShort("请输入推荐码！")
                    return
                }
                val code = (requireView().findViewById<TextInputEditText>(R.id.textInputCode).text).toString()
                showLoading()
                // On failure only a toast is shown: the dialog stays open and the listener is not
                // called, so the user can retry.
                mViewModel?.invBindAsync(code, 1,CallBack.Builder<String>({
                    listener?.let {
                        it(code)
                    }
                    // Must be set before dismiss so that onDismiss sees the code was already
                    // reported and does not follow it with an empty string.
                    delivered = true
                    dismiss()
                },{
                    ToastUtils.showShort(it?.message)
                }))
            }

        })
    }

    /**
     * Runs on every dismissal. Sends "" only when neither skip nor a successful submit has
     * already reported a result.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!delivered) {
            listener?.let {
                it("")
            }
        }
        // Clearing the flag lets a later showing of the same instance report its own result.
        delivered = false
    }
}
