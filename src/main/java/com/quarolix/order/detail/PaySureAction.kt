/*
 * Hides loading and opens the payment screen with the returned pay info, using the view's context;
 * the view must be a TextView or the cast throws.
 */
package com.quarolix.order.detail

import android.view.View
import android.widget.TextView

import com.quarolix.base.bean.pay.PaySure
import com.quarolix.base.ui.activity.PayActivity

internal class PaySureAction(private val handler: InitEventHandler, private val view: View) :
    Function1<PaySure, Unit> {
    override fun invoke(bean: PaySure) {
        handler.fragment.hideLoading()
        PayActivity.start((view as TextView).context, bean.pay_info, 0)
    }
}
