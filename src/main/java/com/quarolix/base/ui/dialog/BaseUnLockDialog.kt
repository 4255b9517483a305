/*
 * Unlock prompt that fills the same argument keys from either a UserCountDetail with a target id
 * or a "$"-separated message. initEventAndData copies them into base_unlock_view. When
 * remaining_num is exactly "3", the count button shows a fixed caption and the gold line is
 * hidden; otherwise both come from the arguments. The count button opens the unlock page for
 * target_id, and the VIP button opens HtmlActivity with 13. Both buttons dismiss, and no result is
 * passed back to the caller.
 */
package com.quarolix.base.ui.dialog

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.quarolix.base.R
import com.quarolix.base.bean.user.UserCountDetail
import com.quarolix.base.mv.base.BaseDialog
import com.quarolix.base.ui.activity.HtmlActivity
import com.quarolix.base.utils.XUtils
import kotlin.jvm.JvmStatic

class BaseUnLockDialog : BaseDialog() {
    init {
        this.setMargin(20)
    }
    private var rsp: ((String) -> Unit)? = null


    override fun getLayout(): Int {
        return R.layout.base_unlock_view
    }

    override fun initEventAndData() {
        // Without arguments, no text is set and no click handlers are attached.
        arguments?.let { arg ->
            var url =
                XUtils.getBaseUrl() + "/hw/build/index.html#/unlock/data/" + arg.getString("target_id")
            // The URL is fixed before this check; a missing target_id would append the text
            // "null". The comparison is an exact string match, so "03" or " 3" falls to the else
            // branch.
            if (arg.getString("remaining_num") == "3") {
                requireView().findViewById<MaterialButton>(R.id.btnUnlockCount).text = "继续查看"
                // GONE also removes the gold line's space from the layout.
                requireView().findViewById<TextView>(R.id.btnUnlockCountGold).visibility = View.GONE

            } else {
                requireView().findViewById<MaterialButton>(R.id.btnUnlockCount).text =
                    arg.getString("but_str")
                requireView().findViewById<TextView>(R.id.btnUnlockCountGold).text =
                    arg.getString("stralert")

            }

            requireView().findViewById<TextView>(R.id.strone).text =
                arg.getString("strone")
            requireView().findViewById<TextView>(R.id.strtwo).text =
                arg.getString("strtwo")
            requireView().findViewById<TextView>(R.id.strthree).text =
                arg.getString("strthree")
            requireView().findViewById<MaterialButton>(R.id.btnUnlockVIP).text =
                arg.getString("vip_but")

            requireView().findViewById<MaterialButton>(R.id.btnUnlockCount).setOnClickListener {
                // it.context is taken from the clicked button, so the page starts before the
                // dialog is dismissed.
                HtmlActivity.start(it.context, url, "")
                dismiss()

            }
            requireView().findViewById<MaterialButton>(R.id.btnUnlockVIP).setOnClickListener {
                HtmlActivity.start(it.context, 13)
                dismiss()

            }
            requireView().findViewById<ImageView>(R.id.btnUnlockClose).setOnClickListener {
                dismiss()
            }
        }
    }


    companion object {
        @JvmStatic
        fun newInstance(
            userCountDetail: UserCountDetail,
            target_id: String
        ): BaseUnLockDialog {
            val dialog = BaseUnLockDialog()
            val args = Bundle()
            args.putString("strone", userCountDetail.strone)
            args.putString("strtwo", userCountDetail.strtwo)
            args.putString("strthree", userCountDetail.strthree)
            args.putString("price", userCountDetail.price)
            args.putString("but_str", userCountDetail.but_str)
            args.putString("vip_but", userCountDetail.vip_but)
            args.putString("stralert", userCountDetail.stralert)
            args.putString("remaining_num", userCountDetail.remaining_num)
            // target_id is appended to the unlock URL in initEventAndData.
            args.putString("target_id", target_id)
            dialog.arguments = args
            return dialog
        }

        /**
         * Needs at least eight "$"-separated parts or indexing throws. For example,
         * "a$b$c$9$Go$VIP$tip$3" gives remaining_num "3", which selects the fixed caption.
         */
        @JvmStatic
        fun newInstance(
            message: String,
            listener: ((Boolean) -> Unit)? = null
        ): BaseUnLockDialog {
            val dialog = BaseUnLockDialog()
            val args = Bundle()
            val split = message.split("$")
            val strone = split[0]
            val sttwo = split[1]
            val strthree = split[2]
            val price = split[3]
            val but_str = split[4]
            val vip_but = split[5]
            val stralert = split[6]
            val remaining_num = split[7]
            args.putString("strone", strone)
            args.putString("strtwo", sttwo)
            args.putString("strthree", strthree)
            args.putString("price", price)
            args.putString("but_str", but_str)
            args.putString("vip_but", vip_but)
            args.putString("stralert", stralert)
            args.putString("remaining_num", remaining_num)
            // target_id gets the whole message, so the count button's URL ends with the full
            // "$"-separated string.
            args.putString("target_id", message)
            dialog.arguments = args
            return dialog
        }
    }

}
