/*
 * Dialog listener that signs in to an order: it dismisses the dialog and asks the fragment's view
 * model to sign with the location's address and coordinates.
 */
package com.quarolix.order.list

import android.content.DialogInterface

import com.amap.api.location.AMapLocation
import com.quarolix.base.bean.order.OrderInfo

class OrderSignClickListener(
    val fragment: OrderListFragment,
    val location: AMapLocation,
    val orderInfo: OrderInfo
) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
        // Coordinates are sent as "latitude,longitude", and nothing is sent when mViewModel is
        // null. The callback receives this listener so it can reach the fragment and the order.
        fragment.mViewModel?.signAsync(orderInfo.id, location.address, "${location.latitude},${location.longitude}", OrderSignCallBack(this))
    }
}
