/*
 * Reacts to a ThemeList update by hiding loading and then, only on the first emission, filling the
 * form from fragment.orderInfo. The emitted ThemeList itself is never read. An asynchronous POI
 * lookup is started when orderInfo has a poiid, and its result is handled by PoiSelectedCallback.
 */
package com.quarolix.order.create

import android.widget.TextView
import androidx.lifecycle.Observer
import com.quarolix.base.bean.order.ThemeList
import com.quarolix.base.roomdata.XDatabase
import com.quarolix.base.skin.SkinManager
import com.quarolix.base.utils.AmapUtils
import com.quarolix.order.R

/**
 * Description :主题列表返回后填充地点与邀请人数信息
 */
class ThemeListObserver(val fragment: CreateOrderMeetFragment) : Observer<ThemeList> {
    override fun onChanged(t: ThemeList?) {
        fragment.hideLoading()
        // btnSubmit's selected state serves as the once-only marker, so later emissions only hide
        // loading.
        if (!fragment.requireView().findViewById<TextView>(R.id.btnSubmit).isSelected) {
            fragment.requireView().findViewById<TextView>(R.id.btnSubmit).isSelected = true
            fragment.getPassTheme()
            if (fragment.orderInfo.poiid != null) {
                // PoiSelectedCallback reaches the fragment back through this observer.
                AmapUtils.poiSearchById(fragment.mActivity, fragment.orderInfo.poiid, PoiSelectedCallback(this))
            }
            // A number of zero or less leaves tv4 as it was.
            if (fragment.orderInfo.number > 0) {
                fragment.requireView().findViewById<TextView>(R.id.tv4).isEnabled = true
                fragment.requireView().findViewById<TextView>(R.id.tv4).setTextColor(SkinManager.getInstance().getColor(R.color.text_black))
                // Demand 1 adds the drinking clause. The other format slots are the count, a sex
                // word and the anonymous suffix.
                val s = if (fragment.orderInfo.demand == 1) {
                    "%d位%s生,需饮酒%s"
                } else {
                    "%d位%s生%s"
                }
                // Sex 2 in the stored user record gives "男"; anything else, including a missing
                // record, gives "女". For example, number 3, demand 0, anonymous 1 and sex 1 yields
                // "3位女生,匿名发布".
                fragment.requireView().findViewById<TextView>(R.id.tv4)
                         .text = String.format(
                        s,
                        fragment.orderInfo.number,
                        if (XDatabase.getAppDataBase(fragment.mActivity)?.userDao()?.one()?.sex == 2) "男" else "女",
                        if (fragment.orderInfo.anonymous == 1) ",匿名发布" else ""
                )
            }
        }

    }
}
