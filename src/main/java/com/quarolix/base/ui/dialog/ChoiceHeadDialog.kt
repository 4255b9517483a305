/*
 * A bottom-anchored dialog that shows a title and an optional hint image, and reports a single
 * choice through a callback. newInstance stores sex and title in the arguments bundle.
 * initEventAndData reads them back once the view exists, shows or hides the image and wires the
 * two buttons. The callback set with setOnCallbackListener is kept in a field, not in the bundle.
 */
package com.quarolix.base.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.quarolix.base.R
import com.quarolix.base.mv.base.BaseDialog

class ChoiceHeadDialog: BaseDialog(){

    /**
     * Stays null until setOnCallbackListener is called; a click then only dismisses the dialog.
     */
    private var rsp: ((Int) -> Unit)? = null

    override fun getLayout(): Int {
        return R.layout.app_dialog_choice_head
    }

    init {
        setGravity(Gravity.BOTTOM)
    }

    /**
     * Returns this so the call can be chained straight after newInstance.
     */
    fun setOnCallbackListener( dialogCallback: ((Int) -> Unit)): ChoiceHeadDialog{
        rsp = dialogCallback
        return this
    }

    companion object {
        @JvmStatic
        fun newInstance( sex: Int, title: String): ChoiceHeadDialog {
            val dialog = ChoiceHeadDialog()
            val bundle = Bundle()
            bundle.putInt("sex", sex)
            bundle.putString("title", title)
            dialog.arguments = bundle
            return dialog
        }
    }
    override fun initEventAndData() {
        val title = arguments?.getString("title") ?: ""
        val chatContent = requireView().findViewById<TextView>(R.id.title)
        chatContent.text = title

        // Both missing arguments and a missing key fall back to 0, which hides the hint image.
        val sex = arguments?.getInt("sex", 0) ?: 0
        if (sex == 0) {
            requireView().findViewById<ImageView>(R.id.img_hint).visibility = View.GONE
        } else {
            requireView().findViewById<ImageView>(R.id.img_hint).visibility = View.VISIBLE
        }
        // Only 1 picks the man avatar, and any other value, such as 2, gets the standard picture;
        // the image is set even when it is hidden.
        requireView().findViewById<ImageView>(R.id.img_hint).setImageResource(if (sex == 1) R.drawable.app_upload_avatar_man else R.drawable.app_picture_standard)

        requireView().findViewById<Button>(R.id.choice1).setOnClickListener {
            // The only choice button always reports 1; btn_close below dismisses without invoking
            // the callback.
            rsp?.invoke(1)
            dismiss()
        }

        requireView().findViewById<Button>(R.id.btn_close).setOnClickListener {
            dismiss()
        }
    }

}
