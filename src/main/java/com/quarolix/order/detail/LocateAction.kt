/*
 * Shows loading, then starts a location request whose listener is handed this action so it can
 * reach the fragment.
 */
package com.quarolix.order.detail

import com.quarolix.base.BaseApplication

internal class LocateAction(val handler: InitEventHandler) : Function0<Unit> {
    override fun invoke() {
        handler.fragment.showLoading()
        BaseApplication.instance.StartLocation(
            LocationChangedListener(
                this
            )
        )
    }
}
