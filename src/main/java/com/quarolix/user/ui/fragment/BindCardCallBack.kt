/*
 * Handles the reply to a card-binding request sent by ConfirmClickListener. The returned string
 * becomes the card's id, the card is attached to the loaded withdrawal data, and a dialog is shown
 * whose dismissal navigates back.
 */
package com.quarolix.user.ui.fragment

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.navigation.Navigation
import com.quarolix.base.bean.user.Withdrawal
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.utils.DialogUtil
import com.quarolix.user.R

class BindCardCallBack(
    private val card: Withdrawal.Card,
    private val listener: ConfirmClickListener,
    private val v: View
) :
    CallBack<String>() {
    override fun onSuccess(data: String) {
        card.id = data
        // The card is written into the object held as the current withdrawal value, changing it in
        // place. If the view model or the value is null, the assignment is skipped.
        listener.fragment.withdrawalViewModel?.withdrawal?.value?.card = card
        DialogUtil.showAlertDialog(
            v.context,
            "提示",
            "绑定成功",
            null, null, false, false,
            null, false, null, object : DialogInterface.OnDismissListener {
                override fun onDismiss(di: DialogInterface) {
                    Navigation.findNavController(listener.fragment.requireView().findViewById<Toolbar>(R.id.toolbar)).navigateUp()
                }
            }
        )
    }
}
