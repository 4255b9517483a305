/*
 * Starts the sign-in flow: it shows loading, then requests a location fix that is delivered to
 * LocationListenerForSign.
 */
package com.quarolix.order.list

import com.quarolix.base.BaseApplication
import com.quarolix.base.bean.order.OrderInfo

internal class StartLocationForSign(val outer: InitEventLambda,val orderInfo: OrderInfo): () -> Unit{
    override fun invoke() {
        outer.fragment.showLoading()
        BaseApplication.instance.StartLocation(LocationListenerForSign(this))
    }
}
