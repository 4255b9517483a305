/*
 * Dialog button handler that dismisses the dialog and sends a sign request for the order. The
 * request carries the location's address and its coordinates as text, and the loading indicator
 * shows while it runs. On success the order detail is reloaded; on failure only the loading
 * indicator is hidden.
 */
package com.quarolix.order.detail

import android.content.DialogInterface
import com.amap.api.location.AMapLocation
import com.quarolix.base.bean.BaseBean
import com.quarolix.base.bean.order.OrderInfo
import com.quarolix.base.net.http.CallBack

class SignClickListener(
    private val fragment: OrderDetailFragment,
    private val location: AMapLocation,
    private val orderInfo: OrderInfo
) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
        fragment.showLoading()
        // For latitude 30.5 and longitude 114.3, the coordinate text sent is "30.5,114.3".
        fragment.mViewModel?.signAsync(orderInfo.id, location.address, location.latitude.toString() + "," + location.longitude, CallBack.Builder<Any>({
                fragment.hideLoading()
                fragment.mViewModel?.getOrderDetail(fragment.orderId)
            }, { e: BaseBean<Any>? ->
                fragment.hideLoading()
            }))
    }


}
