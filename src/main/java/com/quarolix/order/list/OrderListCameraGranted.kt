/*
 * Runs once camera and microphone permission is granted. It shows loading and requests a user
 * signature for the order's target user, passing OrderCallSigAction and OrderListSafetyPayCheck as
 * the callbacks. With no view model, nothing is requested.
 */
package com.quarolix.order.list

import com.quarolix.base.net.http.CallBack

class OrderListCameraGranted(
    val parent: OrderListCameraClick
): () -> Unit{
    override fun invoke() {
        parent.parent.parent.showLoading()
        OrderListFragment.getMViewModel(parent.parent.parent)?.let{
            it.getUserSigAsync(parent.orderInfo.targetUser?.id, callBack = CallBack.Builder(OrderCallSigAction(parent.parent), OrderListSafetyPayCheck(this)))
        }
    }

}
