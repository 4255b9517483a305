/*
 * Shows an unlock prompt whose texts come from one "$"-separated message. newInstance splits the
 * message into fragment arguments, and initEventAndData copies them into the base_unlock_view
 * layout. Both action buttons set isSure, dismiss, and open an HtmlActivity page; the close icon
 * only dismisses. onDismiss then passes isSure to listener, so the callback gets true only after
 * an action button was pressed.
 */
package com.quarolix.base.ui.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.quarolix.base.R
import com.quarolix.base.mv.base.BaseDialog
import com.quarolix.base.ui.activity.HtmlActivity
import com.quarolix.base.utils.XUtils
import kotlin.jvm.JvmStatic

class BaseLockDialog(listener: ((Boolean) -> Unit)? = null) : BaseDialog() {
    var listener: ((Boolean) -> Unit)? = listener
    /**
     * Stays false unless an action button was clicked. It is read once, in onDismiss.
     */
    private var isSure: Boolean = false

    init {
        this.setMargin(15)
    }

    override fun getLayout(): Int {
        return R.layout.base_unlock_view
    }

    override fun initEventAndData() {
        // Only the strone and strtwo lookups tolerate a missing view; the other lookups assume
        // every id exists in the layout.
        requireView().findViewById<TextView>(R.id.strone)?.text =
            arguments?.getString("strone")
        requireView().findViewById<TextView>(R.id.strtwo)?.text =
            arguments?.getString("strtwo")
        requireView().findViewById<TextView>(R.id.strthree).text =
            arguments?.getString("strthree")
        requireView().findViewById<MaterialButton>(R.id.btnUnlockCount).text =
            arguments?.getString("but_str")
        requireView().findViewById<MaterialButton>(R.id.btnUnlockVIP).text =
            arguments?.getString("vip_but")

        val alert = arguments?.getString("stralert")
        // The "stralert" text goes into the gold line under the count button.
        requireView().findViewById<TextView>(R.id.btnUnlockCountGold).text = alert
        requireView().findViewById<ImageView>(R.id.btnUnlockClose).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<MaterialButton>(R.id.btnUnlockCount).setOnClickListener {
            // isSure must be set before dismiss(), because dismissal leads to onDismiss, which
            // reports it.
            isSure = true
            dismiss()
            // The unlock page always ends in "/0" here; no target id is taken from the arguments.
            HtmlActivity.start(
                it.context,
                XUtils.getBaseUrl() + "/hw/build/index.html#/unlock/data/0",
                ""
            )
        }
        requireView().findViewById<MaterialButton>(R.id.btnUnlockVIP).setOnClickListener {
            isSure = true
            dismiss()
            HtmlActivity.start(it.context, 13)
        }
    }


    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal, including the close icon and back, so listener sees false in
        // those cases.
        listener?.invoke(isSure)
    }

    companion object {
        @JvmStatic
        fun newInstance(
            message: String,
            listener: ((Boolean) -> Unit)? = null
        ): BaseLockDialog {
            val dialog = BaseLockDialog(listener)
            val args = Bundle()
            // split with a String delimiter treats "$" literally. The message needs at least seven
            // parts or indexing throws; any extra parts are ignored. For example,
            // "a$b$c$9$Unlock$VIP$tip" gives price "9" and stralert "tip".
            val split = message.split("$")
            val strone = split[0]
            val strtwo = split[1]
            val strthree = split[2]
            val price = split[3]
            val but_str = split[4]
            val vip_but = split[5]
            val stralert = split[6]
            args.putString("strone", strone)
            args.putString("strtwo", strtwo)
            args.putString("strthree", strthree)
            // price is stored but initEventAndData never reads it.
            args.putString("price", price)
            args.putString("but_str", but_str)
            args.putString("vip_but", vip_but)
            args.putString("stralert", stralert)
            dialog.arguments = args
            return dialog
        }

    }
}
