/*
 * Observes the theme list load for the order dialog. It always hides loading, then uses
 * btnSubmit's selected state as a guard. While that button is unselected it selects it, calls
 * getPassTheme, starts a place lookup by poiid and writes the people summary into tv4.
 */
package com.quarolix.order.dialog

import android.widget.TextView
import androidx.lifecycle.Observer
import com.quarolix.base.bean.order.ThemeList
import com.quarolix.base.roomdata.XDatabase
import com.quarolix.base.skin.SkinManager
import com.quarolix.base.utils.AmapUtils
import com.quarolix.order.R

internal class ThemeObserver(val dialog: CreateOrderMeetDialog) : Observer<ThemeList> {
    override fun onChanged(t: ThemeList?) {
        dialog.hideLoading()
        // Once btnSubmit is selected, later emissions only hide the loading view.
        if (!dialog.requireView().findViewById<TextView>(R.id.btnSubmit).isSelected) {
            dialog.requireView().findViewById<TextView>(R.id.btnSubmit).isSelected = true
            dialog.getPassTheme()
            //通过id反查地址
            if (dialog.orderInfo.poiid != null) AmapUtils.poiSearchById(dialog.mActivity, dialog.orderInfo.poiid, PoiSelectedHandler(this))
            // When number is 0 or less, tv4 keeps its previous state.
            if (dialog.orderInfo.number > 0) {
                dialog.requireView().findViewById<TextView>(R.id.tv4).isEnabled = true
                dialog.requireView().findViewById<TextView>(R.id.tv4).setTextColor(SkinManager.getInstance().getColor(R.color.text_black))
                // Example: number 3, demand 1, stored sex 2 and anonymous 1 give "3位男生,需饮酒,匿名发布".
                // Any sex other than 2, including no stored user, picks 女.
                dialog.requireView().findViewById<TextView>(R.id.tv4).text = String.format(
                    if (dialog.orderInfo.demand == 1) "%d位%s生,需饮酒%s"
                    else "%d位%s生%s",
                    dialog.orderInfo.number,
                    if (XDatabase.getAppDataBase(dialog.mActivity)
                            ?.userDao()
                            ?.one()
                            ?.sex == 2
                    ) "男" else "女",
                    if (dialog.orderInfo.anonymous == 1) ",匿名发布" else ""
                )
            }
        }
    }
}
