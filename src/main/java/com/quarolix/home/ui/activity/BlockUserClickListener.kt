/*
 * Dialog handler that, on the positive button, shows loading and requests a block of the displayed
 * user, sending the result to BlockSuccessHandler or BlockErrorHandler; every press closes the
 * dialog.
 */
package com.quarolix.home.ui.activity

import android.content.DialogInterface

import com.quarolix.base.net.http.CallBack

class BlockUserClickListener(val activity: UserDetailActivity) :
    DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface?, i: Int) {

        // -1 is DialogInterface.BUTTON_POSITIVE; any other button only dismisses.
        if (i == -1) {
            activity.showLoading()
            activity.mViewModel.blockAsync(
                activity.userDetail?.id,
                CallBack.Builder(BlockSuccessHandler(this), BlockErrorHandler(this))
            )
        }
        di?.dismiss()
    }
}
