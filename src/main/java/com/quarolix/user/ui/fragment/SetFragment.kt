/*
 * Builds the settings menu. Most buttons navigate through the NavController to settings
 * destinations; btn4 opens a CDKEY dialog, btnLogout jumps to login, and removeBtn opens a web
 * page at the logoff route. The invitation-code row reads invCode from the hosting activity's
 * intent. When that value is missing or empty, btn9 opens an input dialog, and a non-empty result
 * is displayed, kept in the local invCode and written back to the intent. btn4 is hidden when the
 * stored user's sex is 2.
 */
package com.quarolix.user.ui.fragment

import android.view.View
import android.widget.TextView
import androidx.navigation.Navigation
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.button.MaterialButton
import com.quarolix.base.mv.base.BaseFragment
import com.quarolix.base.roomdata.XDatabase
import com.quarolix.base.utils.JumpUtil
import com.quarolix.base.ui.activity.HtmlActivity
import com.quarolix.base.utils.XUtils
import com.quarolix.user.R
import com.quarolix.user.ui.dialog.CDKEYDialog
import com.quarolix.user.ui.dialog.InvInputDialog

class SetFragment : BaseFragment() {
    override fun getLayout(): Int {
        return R.layout.user_fragment_set
    }

    override fun initEvent() {
        // The user is read once during setup; if the database, user or sex is null the check fails
        // and btn4 stays visible.
        var user = XDatabase.getAppDataBase(mActivity)?.userDao()?.one()
        if (user?.sex == 2) {
            requireView().findViewById<MaterialButton>(R.id.btn4).visibility = View.GONE
        }
        // Each navigate call finds the NavController from the clicked view, so these destination
        // ids must be reachable from the current graph.
        requireView().findViewById<MaterialButton>(R.id.btn1).setOnClickListener {
            Navigation.findNavController(it).navigate(R.id.pushSettingsFragment)
        }
        requireView().findViewById<MaterialButton>(R.id.btn2).setOnClickListener {
            Navigation.findNavController(it).navigate(R.id.setBindFragment)
        }
        requireView().findViewById<MaterialButton>(R.id.btn4).setOnClickListener {
            CDKEYDialog.newInstance().show(childFragmentManager)
        }
        requireView().findViewById<MaterialButton>(R.id.btn5).setOnClickListener {
            Navigation.findNavController(it).navigate(R.id.privacySettingsFragment)
        }
        requireView().findViewById<MaterialButton>(R.id.btn6).setOnClickListener {
            Navigation.findNavController(it).navigate(R.id.setClearFragment)
        }
        requireView().findViewById<MaterialButton>(R.id.btn7).setOnClickListener {
            Navigation.findNavController(it).navigate(R.id.setAboutUsFragment)
        }
        requireView().findViewById<MaterialButton>(R.id.btn8).setOnClickListener {
            Navigation.findNavController(it).navigate(R.id.setAgreementFragment)
        }
        // invCode is a var captured by the btn9 listener, so changing it inside the dialog
        // callback changes what later clicks see.
        var invCode = mActivity?.intent?.getStringExtra("invCode")
        // isNullOrEmpty treats a missing extra and "" alike: both show the fill-in label and leave
        // tv_inv_code untouched.
        if (invCode.isNullOrEmpty()) {
            requireView().findViewById<MaterialButton>(R.id.btn9).setText("填写邀请码")
        } else {
            requireView().findViewById<MaterialButton>(R.id.btn9).setText("邀请码")
            requireView().findViewById<TextView>(R.id.tv_inv_code).setText("已绑定邀请码(${invCode})")
        }
        requireView().findViewById<MaterialButton>(R.id.btn9).setOnClickListener {
            // When a code is already bound, clicking btn9 does nothing.
            if (invCode.isNullOrEmpty()) {
                // The callback acts only on a non-empty result; an empty string leaves the labels,
                // invCode and the intent unchanged.
                InvInputDialog.newInstance(true, listener = {
                    if (it.isNotEmpty()) {
                        ToastUtils.showShort("邀请码填写成功！")
                        requireView().findViewById<MaterialButton>(R.id.btn9).setText("邀请码")
                        requireView().findViewById<TextView>(R.id.tv_inv_code).setText("已绑定邀请码(${it})")
                        // Updating invCode keeps the dialog from reopening for this fragment
                        // view, and storing it in the intent keeps it bound for a new view.
                        invCode = it
                        mActivity?.intent?.putExtra("invCode", it)
                    }
                }).show(childFragmentManager)
            }

        }
        requireView().findViewById<MaterialButton>(R.id.btnLogout).setOnClickListener {
            JumpUtil.jumpLogin()
        }
        requireView().findViewById<TextView>(R.id.removeBtn).setOnClickListener {
            // The URL joins XUtils.getBaseUrl() with a fixed hash route, and the third argument is
            // passed as an empty string.
            HtmlActivity.start(it.context, "${XUtils.getBaseUrl()}/hw/build/index.html#/logoff", "")
        }


    }
}
