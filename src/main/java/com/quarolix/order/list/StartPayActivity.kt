/*
 * Receives a confirmed payment, hides loading and opens PayActivity with its pay_info, using the
 * tapped view's context.
 */
package com.quarolix.order.list

import android.view.View
import android.widget.TextView
import com.quarolix.base.bean.pay.PaySure
import com.quarolix.base.ui.activity.PayActivity

internal class StartPayActivity(private val outer: InitEventLambda,private val view :View): ( PaySure)->Unit {
    override fun invoke(it:PaySure) {
        outer.fragment.hideLoading()
        PayActivity.start((view as TextView).context,it.pay_info,0)
    }
}
