/*
 * Shows a bottom-anchored numeric keypad that fills a PasswordInputView, with a title, an optional
 * subtitle and a description read from the fragment arguments. The twelve grid cells hold the nine
 * digits, then a cell at position 9 that closes the dialog, 0, and a delete cell at position 11
 * drawn as an icon. Each tapped digit goes to the input view. Once the view reports a complete
 * password, the grid is disabled and the listener receives the dialog and the password. After
 * that, the caller must call pwdClear before more input is accepted. The public setters look views
 * up with requireView, so they work only after the view has been created.
 */
package com.quarolix.base.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quarolix.base.R
import com.quarolix.base.mv.base.BaseDialog
import com.quarolix.base.widget.passwordInput.PasswordInputView

class PayPwdDialog : BaseDialog() {

    init {
        gravity = Gravity.BOTTOM
    }


    /**
     * Receives the dialog itself with the password, so the caller can clear, retitle or dismiss it
     * from the callback.
     */
    private var listener: ((PayPwdDialog, String) -> Unit)? = null
    private var forgetListener: View.OnClickListener? = null

    companion object {
        @JvmStatic
        fun newInstance(title: String = "", subTitle: String? = null, description: String = ""): PayPwdDialog {
            val dialog = PayPwdDialog().apply {
                arguments = Bundle().apply {
                    putString("title", title)
                    putString("subTitle", subTitle)
                    putString("description", description)
                }
            }
            return dialog
        }
    }

    override fun getLayout(): Int {
        return R.layout.dialog_pay_pwd
    }

    override fun initEventAndData() {
        arguments?.apply {
            requireView().findViewById<TextView>(R.id.title).text = getString("title")
            // The subtitle view is made visible only when a subtitle was passed; with null, its
            // visibility stays as the layout declares it.
            getString("subTitle")?.let {
                requireView().findViewById<TextView>(R.id.subTitle).apply {
                    visibility = View.VISIBLE
                    text = it
                }
            }
            requireView().findViewById<TextView>(R.id.description).text = getString("description")
        }
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Three columns over twelve items give four rows, and position = row × 3 + column; for
        // example, the bottom-left cell is 3 × 3 + 0 = 9.
        recyclerView.layoutManager = GridLayoutManager(mActivity, 3)
        val mAdapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.base_item_pay_pwd, arrayListOf(
                "1", "2", "3",
                "4", "5", "6",
                "7", "8", "9",
                "\ufe40", "0", "-1"
        )) {
            override fun convert(holder: BaseViewHolder, item: String) {
                // "-1" marks the delete cell and is rendered as an icon instead of text.
                if (item == "-1") {
                    SpanUtils.with(holder.getView(R.id.text))
                            .appendImage(R.drawable.icon_del, SpanUtils.ALIGN_CENTER)
                            .create()
                } else {
                    holder.setText(R.id.text, item)
                }
            }
        }
        recyclerView.adapter = mAdapter
        // The grid's enabled flag works as a lock: it is cleared when a full password is handed
        // out, and every tap is ignored until pwdClear sets it again.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            if (!recyclerView.isEnabled) return@setOnItemClickListener
            // position 11 is the delete key, position 9 closes the dialog
            if (position == 11) {
                requireView().findViewById<PasswordInputView>(R.id.passwordView).backPassword()
            } else if (position == 9) {
                dismiss()
            } else if (position != 9) {
                requireView().findViewById<PasswordInputView>(R.id.passwordView).setPassword("${adapter.data[position]}")
                // completePassword is checked after every digit, and the listener fires only when
                // it returns non-null.
                requireView().findViewById<PasswordInputView>(R.id.passwordView).completePassword?.let { pwd ->
                    recyclerView.isEnabled = false
                    listener?.invoke(this@PayPwdDialog, pwd)
                }
            }
        }
        // Taps on the forgot-password view do nothing until setForgetListener has been called.
        requireView().findViewById<TextView>(R.id.forgetPwd).setOnClickListener {
            forgetListener?.onClick(it)
        }
    }

    fun setTitle(s: String) {
        requireView().findViewById<TextView>(R.id.title).text = s
    }

    fun setSubTitle(s: String) {
        requireView().findViewById<TextView>(R.id.subTitle).apply {
            visibility = View.VISIBLE
            text = s
        }
    }

    fun setDescription(s: String) {
        requireView().findViewById<TextView>(R.id.description).text = s
    }

    /**
     * Resets the input and unlocks the keypad, for example after the listener rejects a password
     * and the user should retry.
     */
    fun pwdClear() {
        requireView().findViewById<PasswordInputView>(R.id.passwordView).clear()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).isEnabled = true
    }

    fun isShowForget(isShow: Boolean) {
        // INVISIBLE rather than GONE keeps the view's space, so the layout does not shift when it
        // is toggled.
        requireView().findViewById<TextView>(R.id.forgetPwd).visibility = if (isShow) View.VISIBLE else View.INVISIBLE
    }

    fun setForgetListener(l: View.OnClickListener) {
        forgetListener = l
    }

    fun setListener(listener: (PayPwdDialog, String) -> Unit) {
        this.listener = listener
    }
}
