/*
 * Shows app-wide dialogs from static helpers: a shared loading dialog, alert and error dialogs,
 * and single- and multi-choice lists. The alert helpers take the top activity from ActivityUtils.
 * An AppCompatActivity gets ComToastDialog or ComToastDialogNew, whose string callback tags are
 * turned into DialogInterface.OnClickListener calls. Any other activity gets a
 * MaterialAlertDialogBuilder dialog. The loading dialog lives in one field, so showLoading and
 * hideLoading act on the same instance whichever screen calls them. The alert and error helpers
 * catch their own exceptions.
 */
package com.quarolix.base.utils

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import cn.qqtheme.framework.util.ConvertUtils
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.quarolix.base.R
import com.quarolix.base.ui.dialog.ComToastDialog
import com.quarolix.base.ui.dialog.ComToastDialogNew
import com.quarolix.base.ui.dialog.LoadingProgressDialog
import org.json.JSONObject

object DialogUtil {
    /**
     * Shared by every caller; it is null until showLoading creates it, and hideLoading sets it
     * back to null when cleanUp is true.
     */
    private var loadingBar: LoadingProgressDialog? = null

    @JvmStatic
    fun showLoading(fm: FragmentManager, autoHide: Boolean = true) {
        // An existing instance is reused, so autoHide only takes effect when a new instance is
        // created; call hideLoading(true) first to apply a different value.
        loadingBar = if (loadingBar == null) {
            LoadingProgressDialog.newInstance(autoHide)
        } else {
            loadingBar
        }
        loadingBar?.show(fm)
    }

    @JvmStatic
    fun hideLoading(cleanUp: Boolean = true) {
        loadingBar?.run {
            try {
                // dismissAllowingStateLoss avoids the IllegalStateException that a plain dismiss
                // throws after the host has saved its state; any other failure is shown as a
                // toast.
                dismissAllowingStateLoss()
            } catch (e: Exception) {
                ToastUtils.showShort(e.toString())
            } finally {
                // The field is cleared even if dismissing failed; passing false keeps the
                // instance, so the next showLoading shows the same dialog again.
                if (cleanUp) {
                    loadingBar = null
                }
            }
        }
    }


    /**
     * 用来展示简单的提示
     */
    @JvmStatic
    fun showErrorDialog(
        context: Context?, title: String, code: Int, msg: String?, jsonName: String = "",
        dismissListener: DialogInterface.OnDismissListener? = null
    ) {
        try {
            // Example: code 1001 with jsonName "x" reads assets/errorcode/x.json and uses its
            // "1001" string; an empty jsonName uses msg as given.
            val errMsg = if (jsonName.isEmpty()) {
                msg
            } else try {
                val contextStream = context?.assets?.open("errorcode/$jsonName.json")
                val content = ConvertUtils.toString(contextStream)
                val jsonObject = JSONObject(content)
                // A missing file or missing key throws here, and msg is used instead.
                val jsonMsg = jsonObject.getString("$code")
                jsonMsg ?: msg
            } catch (e: Exception) {
                LogUtils.e(e)
                msg
            }
            // The formatted text goes through showAlertDialog, so the same top-activity choice
            // applies; the outer catch drops any failure without logging it.
            showAlertDialog(
                context,
                title,
                "错误代码：$code，错误信息：${errMsg}",
                dismissListener = dismissListener
            )
        } catch (e: Exception) {

        }
    }


    @JvmStatic
    fun showAlertDialogNew(
        listener: DialogInterface.OnClickListener? = DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
        },
        dismissListener: DialogInterface.OnDismissListener? = null
    ) {
        try {
            // Uses whichever activity is on top at call time rather than a caller-supplied
            // context.
            val activity = ActivityUtils.getTopActivity()
            if (activity is AppCompatActivity) {
                ComToastDialogNew.newInstance()
                    .setOnCallbackListener { dialogInterface, isSure ->
                        if (isSure == "btn_sure_sex") {
                            listener?.onClick(dialogInterface, DialogInterface.BUTTON_POSITIVE)
                        } else if (isSure == "btn_close_sex") {
                            listener?.onClick(dialogInterface, -999)
                        }

                    }.setOnDismissListener(dismissListener).setOutCancel(false)
                    .show(activity.supportFragmentManager)
            } else {
                // Used for a non-AppCompat activity: a non-cancelable dialog with only a positive
                // button, so listener only ever sees BUTTON_POSITIVE here.
                MaterialAlertDialogBuilder(activity)
                    .setTitle("")
                    .setMessage("")
                    .setPositiveButton("确定", listener)
                    .apply {
                        setCancelable(false)
                        setOnDismissListener(dismissListener)
                        show()
                    }
            }
        } catch (e: Exception) {
            LogUtils.e(e)
        }
    }

    /**
     * 用来展示简单的提示
     */
    @JvmStatic
    fun showAlertDialog(
        context: Context?,
        title: String? = "",
        message: String? = "",
        sureText: String? = "确定",
        cancelText: String? = null,
        cancelable: Boolean = true,
        isReplaceCoin: Boolean = true,
        touchWXText: String? = "",
        wxBoolean: Boolean = false,
        listener: DialogInterface.OnClickListener? = DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
        },
        dismissListener: DialogInterface.OnDismissListener? = null
    ) {
        try {
            // The dialog is attached to the top activity from ActivityUtils.
            val activity = ActivityUtils.getTopActivity()
            if (activity is AppCompatActivity) {

                // touchWXText, wxBoolean and isReplaceCoin are read only on this path; the
                // Material fallback below does not use them.
                ComToastDialog.newInstance(
                    title ?: "",
                    hint = message,
                    sureText = sureText, cancelText = cancelText,
                    touchWX = touchWXText,
                    wxBoolean = wxBoolean,
                    isReplaceCoin = isReplaceCoin,
                )
                    .setOnCallbackListener { dialogInterface, isSure ->
                        if (isSure == "btn_sure") {
                            listener?.onClick(
                                dialogInterface, DialogInterface.BUTTON_POSITIVE
                            )
                        } else if (isSure == "btn_cancel") {
                            listener?.onClick(dialogInterface, -666)
                        } else if (isSure == "btn_close") {
                            listener?.onClick(dialogInterface, -999)
                        }

                    }
                    .setOnDismissListener(dismissListener).setOutCancel(cancelable)
                    .show(activity.supportFragmentManager)
            } else {
                val builder = MaterialAlertDialogBuilder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(sureText, listener)
                // The negative button exists only when cancelText is non-null; it reports -666,
                // the same value as the cancel tag above, and then dismisses.
                if (cancelText != null) {
                    builder.setNegativeButton("取消") { dialog, _ ->
                        listener?.onClick(
                            dialog, -666
                        )
                        dialog.dismiss()
                    }
                }

                builder.apply {
                    setCancelable(cancelable)
                    setOnDismissListener(dismissListener)
                    show()
                }
            }
        } catch (e: Exception) {
            LogUtils.e(e)
        }


    }


    /**
     * 使用dialog的单选项
     * @param title
     * @param items
     * @param choiceItem 默认选项
     * @param listener DialogInterface.OnClickListener
     */
    @JvmStatic
    fun showSingleChoiceDialog(
        context: Context?,
        title: String? = "",
        items: Array<String>,
        choiceItem: Int? = 0,
        listener: DialogInterface.OnClickListener? = null
    ) {
        // A null context shows nothing.
        context?.run {
            // choice is captured by the click lambdas and updated on each tap, so OK reports the
            // last tapped index rather than a button id. Example: a null choiceItem starts at 0,
            // and tapping item 2 then OK calls listener.onClick(dialog, 2).
            var choice = choiceItem ?: 0
            // Cancel only dismisses and does not call listener.
            MaterialAlertDialogBuilder(this, R.style.MaterialDialog).setTitle(title).setSingleChoiceItems(
                items, choice
            ) { _, which ->
                choice = which
            }.setPositiveButton("确定") { dialog, _ ->
                listener?.onClick(dialog, choice)
            }.setNeutralButton("取消") { dialog, _ ->
                dialog.dismiss()
            }.show()
        }

    }

    /**
     * 使用dialog的多选项
     * @param title
     * @param items
     * @param choiceItem 默认选项
     * @param listener DialogInterface.OnClickListener
     */
    @JvmStatic
    fun showMultiChoiceDialog(
        context: Context?, title: String? = "", items: Array<String>,
        choiceItem: BooleanArray, listener: DialogInterface.OnClickListener? = null
    ) {

        context?.run {

            // choiceItem is both the starting state and the result. Each toggle writes back into
            // it, so the listener reads the final selection from the caller's array. It must be at
            // least as long as items, because which indexes it. OK passes listener directly, so
            // which is BUTTON_POSITIVE; Cancel only dismisses.
            MaterialAlertDialogBuilder(this, R.style.MaterialDialog).setTitle(title).setMultiChoiceItems(
                items, choiceItem
            ) { _, which, isChecked ->
                choiceItem[which] = isChecked
            }.setPositiveButton("确定", listener).setNeutralButton("取消") { dialog, _ ->
                dialog.dismiss()
            }.show()
        }

    }
}
