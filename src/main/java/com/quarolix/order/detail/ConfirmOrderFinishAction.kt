/*
 * This is the second outcome of ConfirmOrderClickListener's permission request, and it closes the
 * hosting activity.
 */
package com.quarolix.order.detail

class ConfirmOrderFinishAction(private val fragment: OrderDetailFragment) : () -> Unit {
    override fun invoke() {
        fragment.mActivity?.finish()
    }
}
