/*
 * Shows an explanatory dialog when the real-name label is tapped. It quotes the label's current
 * text, which WithdrawalObserver sets with its 已实名信息： prefix.
 */
package com.quarolix.user.ui.fragment

import android.view.View
import android.widget.TextView
import com.quarolix.base.utils.DialogUtil
import com.quarolix.user.R

class NameClickListener(private val observer: WithdrawalObserver) : View.OnClickListener {
    override fun onClick(v: View) {
        DialogUtil.showAlertDialog(
            v.context,
            "提示",
            "请绑定本人的银行卡\n为了资金安全，只能绑定 ${observer.fragment.requireView().findViewById<TextView>(R.id.name).text} 的银行卡。"
        )
    }
}
