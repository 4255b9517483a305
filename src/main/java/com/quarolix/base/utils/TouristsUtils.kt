/*
 * Asks a guest user to log in through a two-button alert; either button dismisses it, and only the
 * positive one finishes the activity and opens login.
 */
package com.quarolix.base.utils

import android.app.Activity
import android.content.DialogInterface

object TouristsUtils {
    @JvmStatic
    fun toLogin(activity: Activity?) {
        DialogUtil.showAlertDialog(activity,"提示","登陆后即可下一步操作！","去登陆","取消", listener = DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
            if (which == DialogInterface.BUTTON_POSITIVE){
                activity?.finish()
                JumpUtil.jumpLogin()
            }
        })
    }
}
