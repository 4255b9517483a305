/*
 * Builds a general-purpose prompt dialog. newInstance packs its parameters into a Bundle, and
 * initEventAndData reads that Bundle to fill the title, content, button labels and an optional
 * copyable text line. newInstance also splits a pipe-separated hint into fields, one of which is
 * an errCode. initEventAndData uses errCode to decide what the sure button does. Taps on sure,
 * cancel and close go through onClick, which passes the button's id name to the
 * setOnCallbackListener callback and then dismisses.
 */
package com.quarolix.base.ui.dialog

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.button.MaterialButton
import com.quarolix.base.Constans
import com.quarolix.base.R
import com.quarolix.base.mv.base.BaseDialog
import com.quarolix.base.utils.JumpUtil
import com.quarolix.base.utils.UserUtil
import com.quarolix.base.utils.XUtils

class ComToastDialog : BaseDialog(), View.OnClickListener {

    init {
        this.setMargin(30)
    }

    override fun getLayout(): Int {
        return R.layout.dialog_toast_common
    }

    /**
     * Receives the dialog and "btn_sure", "btn_cancel" or "btn_close". When it is null, those
     * buttons only dismiss.
     */
    private var rsp: ((DialogInterface, String) -> Unit)? = null
    fun setOnCallbackListener(dialogCallback: (DialogInterface, String) -> Unit): ComToastDialog {
        this.rsp = dialogCallback
        return this
    }

    /**
     * This is read only in initEventAndData, after the cancelText check. So true hides the cancel
     * button even when cancelText is set, but only if it is set before the view is built.
     */
    private var isHideCancel = false
    fun hideCancel(isHideCancel: Boolean): ComToastDialog {
        this.isHideCancel = isHideCancel
        return this
    }

    @SuppressLint("SetTextI18n")
    override fun initEventAndData() {
        // When arguments is null, title falls back to "" and content is null, so the else branch
        // runs with an empty title.
        val bd = arguments
        val title = bd?.getString("title") ?: ""
        val content = bd?.getString("content", "")

        // A long title with no content becomes the body under a fixed heading. For example, a
        // 10-character title with a null hint fills R.id.content with the title.
        if (title.length > 6 && content.isNullOrEmpty()){
            requireView().findViewById<TextView>(R.id.title).text = "提示"
            requireView().findViewById<TextView>(R.id.content).text = title
        } else {
            requireView().findViewById<TextView>(R.id.title).text = title
            if (!content.isNullOrEmpty()){
                // bd!! is reached only when content is non-empty, which already implies bd is
                // non-null. With the default true, the content goes through XUtils.replaceXCoin
                // instead of plain setText.
                if (bd!!.getBoolean("isReplaceCoin",true)){
                    XUtils.replaceXCoin(content,requireView().findViewById(R.id.content))
                } else {
                    requireView().findViewById<TextView>(R.id.content).text = content
                }
            }
        }


        // newInstance stores null when sureText is omitted. Bundle.getString with a default
        // returns that default for null values, so the label falls back to the literal here.
        requireView().findViewById<MaterialButton>(R.id.btn_sure).text =
            bd?.getString("sureText", "确定")
        isCancelable = bd?.getBoolean("cancelable", true) ?: true

        // A null or empty cancelText hides the cancel button.
        val cancelText = bd?.getString("cancelText","")
        if (cancelText.isNullOrEmpty()){
            requireView().findViewById<MaterialButton>(R.id.btn_cancel).visibility = View.GONE
        } else {
            requireView().findViewById<MaterialButton>(R.id.btn_cancel).visibility = View.VISIBLE
            requireView().findViewById<MaterialButton>(R.id.btn_cancel).text =
                bd?.getString("cancelText", "")
        }

        if (isHideCancel) {
            requireView().findViewById<MaterialButton>(R.id.btn_cancel).visibility = View.GONE
        }
        // Close and cancel are always wired to onClick. The sure button's listener is chosen per
        // errCode below.
        requireView().findViewById<ImageButton>(R.id.btn_close).setOnClickListener(this)
        requireView().findViewById<MaterialButton>(R.id.btn_cancel).setOnClickListener(this)

        val touchWX = bd?.getString("touchWX", "")
        requireView().findViewById<TextView>(R.id.touchWX).text = touchWX

        // getBoolean without a default yields false when the key is missing, so touchWX stays
        // hidden.
        if (bd?.getBoolean("wxBoolean") == true){
            requireView().findViewById<TextView>(R.id.touchWX).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.touchWX).visibility = View.GONE
        }
        // errCode is present only for the hint formats parsed in newInstance. Every other dialog
        // falls to else.
        when (bd?.getString("errCode")) {
            "402" -> {
                // For 402, "but" (hint field 4) overrides the sureText label.
                requireView().findViewById<MaterialButton>(R.id.btn_sure).text = bd?.getString("but")
                requireView().findViewById<TextView>(R.id.touchWX).text = bd?.getString("text")
                requireView().findViewById<TextView>(R.id.touchWX).visibility = View.VISIBLE
                // Tapping copies the "info" field (hint field 2) to the clipboard and shows a
                // toast. It neither dismisses the dialog nor calls rsp.
                requireView().findViewById<TextView>(R.id.touchWX).setOnClickListener(object :
                    View.OnClickListener {
                    override fun onClick(view: View) {

                        // 复制到剪切板的操作
                        val clipboard =
                            mActivity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clip = ClipData.newPlainText("Label", bd?.getString("info"))

                        clipboard.setPrimaryClip(clip)

                        ToastUtils.showShort("复制成功！")

                    }
                })
                requireView().findViewById<MaterialButton>(R.id.btn_sure).setOnClickListener(this)
            }

            "100001","405","407","408" -> {
                // For these codes, the sure button opens a chat and dismisses without invoking
                // rsp.
                requireView().findViewById<MaterialButton>(R.id.btn_sure).text = bd?.getString("but")
                requireView().findViewById<MaterialButton>(R.id.btn_sure).setOnClickListener(
                    object :
                        View.OnClickListener {
                        override fun onClick(view: View) {
                            // index stays 0 if the uid cannot be parsed or the modulo throws. For
                            // example, uid "12345" with 4 entries gives 12345 % 4 = 1.
                            var index = 0
                            try {
                                index =
                                    UserUtil.getUid().toInt() % Constans.system_Service.size
                            } catch (e: Exception) {
                            }
                            JumpUtil.jumpChatActivity(
                                Constans.system_Service[index],
                                "天使的面具客服"
                            )
                            dismiss()
                        }
                    })
            }

            "60001" -> {
                // Counts down 20 s in 1 s ticks. The label uses integer division, so 19500 ms left
                // shows 19. onFinish is empty, so the last label stays and the button keeps
                // working.
                val timer = object : CountDownTimer(20 * 1000, 1000) {
                    override fun onFinish() {

                    }

                    override fun onTick(millisUntilFinished: Long) {
                        // The dialog may already be dismissed while the timer keeps running
                        view?.findViewById<MaterialButton>(R.id.btn_sure)?.let {
                            it.text = "立即拨打(${millisUntilFinished / 1000})"
                        }

                    }
                }
                // The countdown only changes the label. The tap still goes through onClick and
                // reports "btn_sure".
                requireView().findViewById<MaterialButton>(R.id.btn_sure)?.setOnClickListener(this)
                timer.start()
            }

            else -> {
                requireView().findViewById<MaterialButton>(R.id.btn_sure).setOnClickListener(this)
            }
        }
    }

    /**
     * The callback runs before dismiss. Views not matched here, such as touchWX, do nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_cancel -> {
                rsp?.invoke(this,"btn_cancel")
                this.dismiss()
            }
            R.id.btn_sure -> {
                rsp?.invoke(this,"btn_sure")
                this.dismiss()
            }
            R.id.btn_close -> {
                rsp?.invoke(this,"btn_close")
                this.dismiss()
            }
        }
    }

    companion object {
        /**
         * Lets Java callers use ComToastDialog.newInstance without going through Companion.
         */
        @JvmStatic
        fun newInstance(
            title: String,
            hint: String?,
            sureText:String? = null,
            cancelText:String? = null,
            wxBoolean:Boolean = false,
            cancelable: Boolean = true,
            touchWX: String? = null,
            isReplaceCoin : Boolean = true
        ): ComToastDialog {
            val dialog = ComToastDialog()
            val bundle = Bundle()
            bundle.putString("title", title)
            // A null hint gives a null list, so control falls to else and content is stored as
            // null.
            val list = hint?.split("|")
            // For example, "msg|code|Copy|OK|402" yields content "msg", info "code", text "Copy"
            // and button "OK". A five-field hint ending in any other value is stored whole as
            // content.
            if (list?.size==5 && list?.last()=="402"){
                bundle.putString("content", list[0])
                bundle.putString("info", list[1])
                bundle.putString("text", list[2])
                bundle.putString("but", list[3])
                bundle.putString("errCode", list.last())
            }else if (list?.size == 3 && (list?.last()=="100001" || list?.last() == "405" || list?.last() == "407" || list?.last() == "408")){
                bundle.putString("content", list[0])
                bundle.putString("but", list[1])
                bundle.putString("errCode", list.last())
            } else {
                bundle.putString("content", hint)
                // Only this exact hint text triggers the 60001 countdown branch. It is also shown
                // as the content.
                if (hint == "立即与心仪的女生视频通话？") {
                    bundle.putString("errCode", "60001")
                }
            }

            // Omitted texts are stored as null. They are later replaced by the getString defaults
            // or hide their view.
            bundle.putString("sureText", sureText)
            bundle.putString("cancelText", cancelText)
            bundle.putString("touchWX", touchWX)
            bundle.putBoolean("cancelable", cancelable)
            bundle.putBoolean("isReplaceCoin", isReplaceCoin)
            bundle.putBoolean("wxBoolean", wxBoolean)
            dialog.arguments = bundle
            return dialog
        }

    }
}
