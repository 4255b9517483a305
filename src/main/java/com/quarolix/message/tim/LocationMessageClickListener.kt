/*
 * Opens the map screen for a location message, passing the latitude and longitude converted to
 * Double, plus the message description.
 */
package com.quarolix.message.tim

import android.view.View
import com.quarolix.base.bean.message.TimLocationMessage
import com.quarolix.base.utils.JumpUtil

class LocationMessageClickListener(private val locationMessage: TimLocationMessage) :
    View.OnClickListener {
    override fun onClick(v: View) {
        JumpUtil.jumpMapActivity(
            locationMessage.latitude.toDouble(),
            locationMessage.longitude.toDouble(),
            locationMessage.desc
        )
    }
}
