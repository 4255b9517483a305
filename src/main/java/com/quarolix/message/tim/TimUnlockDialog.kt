/*
 * Dialog that offers two ways to unlock a chat. The day option opens a web page built from the
 * target id, and the VIP option opens an HTML screen with the fixed value 13. The label and button
 * texts come from the bundle that newInstance fills. The companion flag showUnLockDialog is set
 * when an instance is created and cleared by each of the three buttons.
 */
package com.quarolix.message.tim

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.quarolix.base.mv.base.BaseDialog
import com.quarolix.base.ui.activity.HtmlActivity
import com.quarolix.base.utils.XUtils
import com.quarolix.message.R

class TimUnlockDialog : BaseDialog() {

    companion object {
        /**
         * Shared by all instances. It is true from newInstance until one of the dialog's buttons
         * is pressed.
         */
        var showUnLockDialog :Boolean = false
        /**
         * Any argument may be null. Bundle.getString then returns null, and setting a null text
         * leaves that view empty.
         */
        @JvmStatic
        fun newInstance(strone: String?, strtwo: String?, price: String?, but_str: String?,vip_but:String?,target_id:String?): TimUnlockDialog {
            val bridgeDialog = TimUnlockDialog()
            val args = Bundle()
            args.putString("strone", strone)
            args.putString("strtwo", strtwo)
            args.putString("price", price)
            args.putString("but_str", but_str)
            args.putString("vip_but", vip_but)
            args.putString("target_id", target_id)
            // The flag is raised at creation, before the dialog is actually shown.
            showUnLockDialog = true
            bridgeDialog.setArguments(args)
            return bridgeDialog
        }
    }

    init {
        setMargin(20)
    }

    private var rsp: ((String) -> Unit)? = null

    override fun getLayout() = R.layout.message_unlock_view


    override fun initEventAndData() {
        // If there are no arguments, nothing is bound and none of the buttons gets a listener.
        val argsBundle = arguments ?: return
        // For example, target id "42" gives the base URL followed by
        // /hw/build/index.html#/unlock/chat/42. A null id is concatenated as the text "null".
        val UnlockUrl= XUtils.getBaseUrl() + "/hw/build/index.html#/unlock/chat/" + argsBundle.getString("target_id")
        // The safe calls let the layout omit these two text views. The button lookups below have
        // no safe call and would throw if a button were missing.
        requireView().findViewById<TextView>(R.id.strone)?.text = argsBundle.getString("strone")
        requireView().findViewById<TextView>(R.id.strtwo)?.text = argsBundle.getString("strtwo")
        requireView().findViewById<MaterialButton>(R.id.btnUnlockDay).text =
            argsBundle.getString("but_str")
        requireView().findViewById<MaterialButton>(R.id.btnUnlockVIP).text =
            argsBundle.getString("vip_but")
        requireView().findViewById<MaterialButton>(R.id.btnUnlockDay)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    HtmlActivity.start(v.context, UnlockUrl,"")
                    dismiss()
                    showUnLockDialog = false
                }
            })

        requireView().findViewById<MaterialButton>(R.id.btnUnlockVIP)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // This button ignores target_id and always passes 13.
                    HtmlActivity.start(v.context, 13)
                    dismiss()
                    showUnLockDialog = false
                }
            })

        requireView().findViewById<ImageView>(R.id.btnUnlockClose)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Closing also clears the flag, so all three buttons leave showUnLockDialog
                    // false.
                    dismiss()
                    showUnLockDialog = false
                }
            })
    }

}
