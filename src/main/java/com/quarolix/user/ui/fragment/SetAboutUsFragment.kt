/*
 * Fills the about screen. A long press on the logo toasts the user's uid, the version label shows
 * the app's version name, and tapping the update label asks Bugly Beta to check for an upgrade.
 */
package com.quarolix.user.ui.fragment

import android.widget.TextView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ToastUtils
import com.tencent.bugly.beta.Beta
import com.quarolix.base.mv.base.BaseFragment
import com.quarolix.base.utils.UserUtil
import com.quarolix.user.R

class SetAboutUsFragment : BaseFragment() {
    override fun getLayout(): Int {
        return R.layout.user_activity_about_us
    }

    override fun initEvent() {
        requireView().findViewById<TextView>(R.id.logo).setOnLongClickListener {
            ToastUtils.showShort(UserUtil.getUid())
            // Returning true consumes the long press, so it is not followed by a normal click.
            true
        }

        // A version name of 2.1, for example, displays as "Version 2.1".
        requireView().findViewById<TextView>(R.id.version).text =
            "Version " + AppUtils.getAppVersionName()

        requireView().findViewById<TextView>(R.id.update).setOnClickListener {
            Beta.checkUpgrade()
        }
    }
}
