/*
 * Bottom-anchored dialog with up to two choice buttons and a close button, whose texts are passed
 * in through arguments by newInstance. The caller registers one View.OnClickListener through the
 * chainable setOnClickListener. Any click on a choice or on close is forwarded with the clicked
 * view and then dismisses the dialog, so the caller tells the buttons apart by view id.
 */
package com.quarolix.base.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import com.quarolix.base.R
import com.quarolix.base.mv.base.BaseDialog
import kotlin.jvm.JvmStatic

class ChoiceDialog : BaseDialog(), View.OnClickListener {
    init {
        setGravity(Gravity.BOTTOM)
    }

    override fun getLayout(): Int {
        return R.layout.dialog_choice
    }

    private var onClickListener: View.OnClickListener? = null

    /**
     * Returns this so it can be chained after newInstance, and it must be called before any click
     * is handled.
     */
    fun setOnClickListener(onClickListener: View.OnClickListener): ChoiceDialog {
        this.onClickListener = onClickListener
        return this
    }


    override fun initEventAndData() {
        requireView().findViewById<Button>(R.id.choice1).text = arguments?.getString("text1")
        val string = arguments?.getString("text2")
        // A null or empty text2 hides the second choice entirely.
        if (string == null || string.isEmpty()) {
            requireView().findViewById<Button>(R.id.choice2).visibility = View.GONE
        } else {
            // The button is made VISIBLE explicitly rather than relying on the layout's default.
            requireView().findViewById<Button>(R.id.choice2).visibility = View.VISIBLE
            // "first#second" is shown on two lines
            string.split("#").let { txt ->
                if (txt.size == 2) requireView().findViewById<Button>(R.id.choice2).text =
                    txt[0] + "\n" + txt[1]
                else
                    requireView().findViewById<Button>(R.id.choice2).text = string
            }
        }
        // The close button is routed through the same handler, so the caller's listener also fires
        // on close.
        requireView().findViewById<Button>(R.id.choice1).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.choice2).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_close).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // The listener runs before dismiss. With no listener set, a click only dismisses.
        onClickListener?.onClick(v)
        dismiss()
    }

    companion object {
        @JvmStatic
        fun newInstance(text1: String, text2: String): ChoiceDialog {
            // Texts go into arguments rather than fields, and initEventAndData reads them back.
            // "A#B" shows on two lines, while "A#B#C" splits into three parts and is shown
            // unchanged.
            val dialog = ChoiceDialog()
            val args = Bundle()
            args.putString("text1", text1)
            args.putString("text2", text2)
            dialog.arguments = args
            return dialog
        }
    }
}
