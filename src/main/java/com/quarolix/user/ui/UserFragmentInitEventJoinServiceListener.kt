package com.quarolix.user.ui

import android.view.View
import com.quarolix.base.bean.user.UserDetail
import com.quarolix.user.ui.activity.BuyVipActivity

/** "会员中心" (shown to sex 1 only) opens the VIP page. */
class UserFragmentInitEventJoinServiceListener(data: UserDetail) : View.OnClickListener {
    override fun onClick(v: View) {
        BuyVipActivity.start(v.context)
    }
}
