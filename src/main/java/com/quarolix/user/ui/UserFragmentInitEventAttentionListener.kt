package com.quarolix.user.ui

import android.view.View
import com.quarolix.user.ui.activity.ProveActivity

/** The "认证中心" entry shown in place of the following list opens the certification centre. */
class UserFragmentInitEventAttentionListener(observer: UserFragmentInitEventObserver) : View.OnClickListener {
    override fun onClick(v: View) {
        ProveActivity.start(v.context)
    }
}
