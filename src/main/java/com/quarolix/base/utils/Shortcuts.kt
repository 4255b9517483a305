/*
 * Top-level Kotlin functions that forward to XUtils, DialogUtil, PermissionHelper and UserUtil,
 * with default arguments so callers can leave out most parameters.
 */
package com.quarolix.base.utils

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AppCompatActivity

// Top-level shortcuts to the utils objects.

fun AppCompatActivity.dealUrlJump(parameter: String?) = XUtils.dealUrlJump(this, parameter)

/**
 * If no listener is given, a button click just dismisses the dialog. Every parameter is passed on
 * in DialogUtil's positional order.
 */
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
    listener: DialogInterface.OnClickListener? = DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() },
    dismissListener: DialogInterface.OnDismissListener? = null
) = DialogUtil.showAlertDialog(context, title, message, sureText, cancelText, cancelable, isReplaceCoin, touchWXText, wxBoolean, listener, dismissListener)

/**
 * The Activity version exposes only the texts and the two listeners. The remaining DialogUtil
 * parameters are skipped by name, so they keep DialogUtil's own defaults.
 */
fun Activity.showAlertDialog(
    title: String? = "",
    message: String? = "",
    sureText: String? = "确定",
    cancelText: String? = null,
    listener: DialogInterface.OnClickListener? = DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() },
    dismissListener: DialogInterface.OnDismissListener? = null
) = DialogUtil.showAlertDialog(this, title, message, sureText, cancelText, listener = listener, dismissListener = dismissListener)

fun requestLocation(listener: (() -> Unit)? = null) = PermissionHelper.requestLocation(listener)

/**
 * The default uid is read at each call, so leaving it out uses the user signed in at that moment.
 */
fun getHeader(uid: String? = UserUtil.getUid()) = UserUtil.getHeader(uid)
