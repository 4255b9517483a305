/*
 * A dialog tells a non-VIP user that a prepayment is needed, offers a link to VIP sign-up and, on
 * confirm, hands the host a hashed value through the callback set by setOnCallbackListener. Its
 * texts come from the cost_string and cost_money arguments that newInstance stores, so it should
 * be created there.
 */
package com.quarolix.order.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.SpanUtils
import com.quarolix.base.mv.base.BaseDialog
import com.quarolix.base.skin.SkinManager
import com.quarolix.base.ui.activity.HtmlActivity
import com.quarolix.base.utils.UserUtil
import com.quarolix.base.utils.md5.MD5
import com.quarolix.order.R

class OrderPrepayDialog : BaseDialog() {


    /**
     * This gets the MD5 string on confirm. If it is never set, confirm only dismisses.
     */
    private var payCallback: ((String) -> Unit)? = null

    override fun getLayout(): Int {
        return R.layout.order_dialog_order_prepay
    }

    fun setOnCallbackListener(dialogCallback: (String) -> Unit): OrderPrepayDialog {
        this.payCallback = dialogCallback
        return this
    }

    @SuppressLint("SetTextI18n")
    override fun initEventAndData() {
        // Without arguments, the content text and the confirm label keep the values from the
        // layout.
        arguments?.let {
            // Only the cost text takes the accent colour, and the surrounding lines keep the
            // default colour.
            SpanUtils.with(view!!.findViewById<TextView>(R.id.tv_content))
                .appendLine("非VIP会员")
                .append("需要预付")
                .append(it.getString("cost_string", ""))
                .setForegroundColor(SkinManager.getInstance().getColor(R.color.colorAccent))
                .appendLine("订单金额")
                .appendLine("选中喜欢的女生后")
                .appendLine("再支付剩余订单金额")
                .create()
            view!!.findViewById<TextView>(R.id.btn_sure).text = "预支付${it.getString("cost_money")}元"
        }

        // The first span is accent-coloured and the rest of the line keeps the default colour.
        SpanUtils.with(view!!.findViewById<TextView>(R.id.tv_vip))
            .append("开通VIP")
            .setForegroundColor(SkinManager.getInstance().getColor(R.color.colorAccent))
            .append("立即拥有免预付特权>>")
            .create()
        // Opens HtmlActivity from the clicked view's context and then closes this dialog.
        view!!.findViewById<TextView>(R.id.tv_vip).setOnClickListener { v: View ->
            HtmlActivity.start(v.context, true)
            dismiss()
        }

        view!!.findViewById<TextView>(R.id.btn_sure).setOnClickListener {
            payCallback?.run {
                // The value is the MD5 of the fixed "noPassword" prefix joined with the current
                // user id. It differs from user to user but is the same on every confirm by the
                // same user.
                this(MD5.getStringMD5("noPassword${UserUtil.getUid()}"))
            }
            // The dialog dismisses whether or not a callback is set.
            dismiss()
        }

        view!!.findViewById<TextView>(R.id.btn_cancel).setOnClickListener { dismiss() }
    }

    companion object {
        @JvmStatic
        fun newInstance(cost_string: String?, cost_money: String?): OrderPrepayDialog {
            val fragment = OrderPrepayDialog()
            val bundle = Bundle()
            bundle.putString("cost_string", cost_string)
            bundle.putString("cost_money", cost_money)
            fragment.arguments = bundle
            return fragment
        }
    }

    init {
        // Applies a margin through the base dialog at construction.
        setMargin(20)
    }
}
