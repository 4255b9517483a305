/*
 * Opens an HtmlActivity from either of two agreement buttons, passing the button's own label and a
 * fixed number: 8 for btn1 and 6 for btn2.
 */
package com.quarolix.user.ui.fragment

import android.widget.TextView
import com.quarolix.base.mv.base.BaseFragment
import com.quarolix.base.ui.activity.HtmlActivity
import com.quarolix.user.R

class SetAgreementFragment :BaseFragment(){
    override fun getLayout(): Int {
       return R.layout.user_fragment_set_agreement
    }

    override fun initEvent() {
        // The label is read when the button is tapped, so whatever text the button shows at that
        // moment is what HtmlActivity receives.
        requireView().findViewById<TextView>(R.id.btn1).setOnClickListener { view ->
            HtmlActivity.start(
                mActivity,
                requireView().findViewById<TextView>(R.id.btn1).text.toString(),
                8
            )
        }

        requireView().findViewById<TextView>(R.id.btn2).setOnClickListener { view ->
            HtmlActivity.start(
                mActivity,
                requireView().findViewById<TextView>(R.id.btn2).text.toString(),
                6
            )
        }
    }

}
