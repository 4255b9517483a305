/*
 * Shows the privacy agreement with two underlined links that open HtmlActivity pages, and records
 * consent. Confirming writes PolicyGrant = true to the "app" preferences, runs the callback given
 * to setCallback and dismisses. Cancelling takes two steps: the first press swaps in a shorter
 * appeal and relabels the confirm button, and the second dismisses without writing anything.
 */
package com.quarolix.www.com.ui.dialog

import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.SpanUtils
import com.google.android.material.button.MaterialButton
import com.quarolix.base.mv.mvvm.MvvmDialog
import com.quarolix.base.ui.activity.HtmlActivity
import com.quarolix.www.com.R
import com.quarolix.www.com.viewmodel.LoginViewModel

class AgreementDialog : MvvmDialog<LoginViewModel>() {
    init {
        setMargin(20)
        setSize(0, 465)
    }

    override fun getViewModelClass(): Class<LoginViewModel> = LoginViewModel::class.java

    override fun getLayout(): Int = R.layout.dialog_agreement

    /**
     * Stays null unless setCallback is called before the user confirms; a null callback is
     * skipped.
     */
    private var callback: (() -> Unit)? = null

    fun setCallback(callback: () -> Unit) {
        this.callback = callback
    }

    override fun initEventAndData() {
        // Each setUnderline and setClickSpan applies to the segment appended just before it, so
        // only the two agreement titles are underlined and clickable.
        SpanUtils.with(view!!.findViewById(R.id.content))
                .appendLine("欢迎使用天使的面具!")
                .append("天使的面具重视与保障您的个人隐私，我们依据最新的监管要求更新了天使的面具")
                .append("用户协议").setUnderline()
                .setClickSpan(object : ClickableSpan() { override fun onClick(widget: View) { HtmlActivity.start(mActivity, "用户协议", 8) } })
                .append("/").append("隐私协议").setUnderline()
                .setClickSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        HtmlActivity.start(mActivity, "隐私协议", 6)
                    }
                })
                .appendLine("，特向您说明如下:")
                .appendLine("1.为了帮助您更高效地找到对的人，我们会在您授权定位权限后给您推荐同城的异性用户;")
                .appendLine("2.为了更好地体验部分功能，您可以自行选择开启所需的权限，您也可以在手机系统中开启或关闭相应权限;")
                .appendLine("3.未经您同意，我们不会从第三方获取、共享或其他提供您的信息，我们也提供给您账户注销的渠道。")
                .appendLine("我们非常重视您的个人信息保护。关于个人信息收集和使用的详细信息，您可以点击")
                .appendLine("天使的面具《用户协议》和《隐私协议》进行了解。")
                .create()

        view!!.findViewById<MaterialButton>(R.id.btn_sure).setOnClickListener {
            // This is the only place the flag is written, so cancelling never records consent.
            SPUtils.getInstance("app").put("PolicyGrant", true)
            callback?.invoke()
            dismiss()
        }
        view!!.findViewById<MaterialButton>(R.id.btn_cancel).setOnClickListener {
            // First press shows a second explanation; a second press closes the dialog
            if (it.isSelected) {
                dismiss()
            } else {
                // The selection state doubles as the flag that the appeal has been shown, so the
                // next cancel press takes the dismiss branch.
                it.isSelected = true
                val btnSure = view!!.findViewById<MaterialButton>(R.id.btn_sure)
                btnSure.text = "同意并继续使用"

                val content = view!!.findViewById<TextView>(R.id.content)
                content.text = "天使的面具仅会将您的信息用于提供服务和改善体验，我们将全力保障您的信息安全，请同意后使用。若您不同意本隐私政策，很遗憾我们将无法为您提供服务!"
            }
        }
    }
}
