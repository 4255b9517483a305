/*
 * Shows an unlock prompt. Its texts come from a UserCountDetail and a target id that newInstance
 * packs into the arguments Bundle. initEventAndData reads that Bundle and picks one of two button
 * setups by the remaining_num string. When it equals "3", the count and gold views are hidden and
 * a button that only dismisses is shown. Otherwise, the count button shows the bundled label and
 * opens an unlock page in HtmlActivity. Both branches then fill the shared texts and wire the VIP
 * and close buttons, each of which dismisses the dialog.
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

class LookUnlockDialog : BaseDialog() {
    private var rsp: ((String) -> Unit)? = null

    init {
        setMargin(20)
    }

    override fun getLayout(): Int {
        return R.layout.base_unlock_view
    }

    override fun initEventAndData() {
        val bundle = arguments
        // With no arguments, nothing is filled and no listener is set, so none of the buttons
        // close the dialog.
        bundle?.let { it ->
            val url = XUtils.getBaseUrl() + "/hw/build/index.html#/unlock/data/" + it.getString("target_id")
            // This is a string comparison, so null or any value other than exactly "3", for
            // example "03" or "2", takes the else branch.
            if (bundle.getString("remaining_num") == "3") {
                requireView().findViewById<TextView>(R.id.btnUnlockCountGold).visibility =
                    View.INVISIBLE
                requireView().findViewById<MaterialButton>(R.id.btnUnlockCount).visibility =
                    View.INVISIBLE
                requireView().findViewById<MaterialButton>(R.id.btnUnlockConution).visibility =
                    View.VISIBLE
                requireView().findViewById<MaterialButton>(R.id.btnUnlockCount)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            dismiss()
                        }
                    })
                // In this branch the second text line is a fixed string, not the bundled strtwo.
                requireView().findViewById<TextView>(R.id.strtwo)
                    .setText("VIP特权：将无限浏览次数，和孤单说再见")
            } else {
                requireView().findViewById<MaterialButton>(R.id.btnUnlockCount)
                    .setText(bundle.getString("but_str"))
                requireView().findViewById<TextView>(R.id.btnUnlockCountGold)
                    .setText(bundle.getString("stralert"))
                requireView().findViewById<MaterialButton>(R.id.btnUnlockConution).visibility =
                    View.INVISIBLE
                requireView().findViewById<MaterialButton>(R.id.btnUnlockCount).visibility =
                    View.VISIBLE
                requireView().findViewById<MaterialButton>(R.id.btnUnlockCount)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            // Opens HtmlActivity with the unlock URL built above and an empty
                            // second argument, then closes the dialog.
                            HtmlActivity.start(view.context, url, "")
                            dismiss()
                        }
                    })
                requireView().findViewById<TextView>(R.id.strtwo)
                    .setText(bundle.getString("strtwo"))
            }
            // These texts and the VIP label are set the same way in both branches. A missing key
            // leaves the view with null text.
            requireView().findViewById<TextView>(R.id.strthree)
                .setText(bundle.getString("strthree"))
            requireView().findViewById<TextView>(R.id.strone)
                .setText(bundle.getString("strone"))
            requireView().findViewById<MaterialButton>(R.id.btnUnlockVIP)
                .setText(bundle.getString("vip_but"))
            requireView().findViewById<MaterialButton>(R.id.btnUnlockConution)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        dismiss()
                    }
                })
            requireView().findViewById<MaterialButton>(R.id.btnUnlockVIP)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // The VIP button uses the HtmlActivity.start overload that takes a number
                        // instead of a URL.
                        HtmlActivity.start(view.context, 13)
                        dismiss()
                    }
                })
            requireView().findViewById<ImageView>(R.id.btnUnlockClose)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        dismiss()
                    }
                })
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(userCountDetail: UserCountDetail, target_id: String?) =
            LookUnlockDialog().apply {
                arguments = Bundle().apply {
                    putString("strone", userCountDetail.strone)
                    putString("strtwo", userCountDetail.strtwo)
                    putString("strthree", userCountDetail.strthree)
                    putString("price", userCountDetail.price)
                    putString("but_str", userCountDetail.but_str)
                    putString("vip_but", userCountDetail.vip_but)
                    putString("stralert", userCountDetail.stralert)
                    putString("remaining_num", userCountDetail.remaining_num)
                    // target_id is stored even when null. initEventAndData reads it only to build
                    // the unlock URL.
                    putString("target_id", target_id)
                }
            }
    }
}
