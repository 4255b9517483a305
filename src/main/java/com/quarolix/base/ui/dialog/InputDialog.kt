/*
 * Shows a titled text-input dialog whose title and hint come from the arguments Bundle that
 * newInstance builds. initEventAndData fills those views and sends the close, cancel and confirm
 * buttons to onClick. onClick passes the input field to the listener set through
 * setOnClickListener, but only when the text is non-empty and passes XUtils.checkSensitiveWords.
 */
package com.quarolix.base.ui.dialog

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.quarolix.base.R
import com.quarolix.base.mv.base.BaseDialog
import com.quarolix.base.utils.XUtils

class InputDialog : BaseDialog(), View.OnClickListener {
    private var onClickListener: View.OnClickListener? = null

    init {
        setMargin(30)
    }

    override fun getLayout(): Int {
        return R.layout.dialog_input
    }

    /**
     * Returns this so the call can be chained after newInstance. The listener receives the
     * TextInputEditText itself and reads the text from it.
     */
    fun setOnClickListener(onClickListener: View.OnClickListener) : InputDialog{
        this.onClickListener = onClickListener
        return this
    }

    override fun initEventAndData() {
        val bundle = arguments
        requireView().findViewById<TextView>(R.id.title).text = bundle?.getString("title")
        // newInstance may store a null hint. getString with a default turns both a missing key and
        // a null value into an empty hint.
        requireView().findViewById<TextInputEditText>(R.id.content).hint =
            bundle?.getString("hint", "")

        requireView().findViewById<ImageButton>(R.id.btn_close).setOnClickListener(this)
        requireView().findViewById<MaterialButton>(R.id.btn_cancel).setOnClickListener(this)
        requireView().findViewById<MaterialButton>(R.id.btn_sure).setOnClickListener(this)
    }

    companion object {
        @JvmStatic
        fun newInstance(title: String, hint: String? = "") = InputDialog().apply {
            arguments = Bundle().apply {
                putString("title", title)
                putString("hint", hint)
            }
        }
    }

    /**
     * Clicks on anything other than the confirm button fall straight through to dismiss. On
     * confirm, an empty field returns early and leaves the dialog open. Text flagged by
     * XUtils.checkSensitiveWords also returns early, after showing a short toast.
     */
    override fun onClick(v: View?) {
        when(v?.id) {
            requireView().findViewById<MaterialButton>(R.id.btn_sure).id -> {
                if (requireView().findViewById<TextInputEditText>(R.id.content).text?.length==0) return

                if (XUtils.checkSensitiveWords(requireView().findViewById<TextInputEditText>(R.id.content).text.toString())) {
                    ToastUtils.showShort("包含敏感词,请重新输入")
                    return
                }
                onClickListener?.onClick(requireView().findViewById<TextInputEditText>(R.id.content))
            }
        }
        dismiss()
    }
}
