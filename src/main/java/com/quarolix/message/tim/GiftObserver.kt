/*
 * Pushes each emitted GiftList into the activity's cached gift fragment, if there is one, together
 * with a GiftItemCallback.
 */
package com.quarolix.message.tim

import androidx.lifecycle.Observer
import com.quarolix.base.bean.message.GiftList

internal class GiftObserver<T>(private val activity: TimChatActivity) : Observer<GiftList> {
    override fun onChanged(t: GiftList?) {
        activity.giftFragment?.setGift(
            t!!,
            GiftItemCallback(activity)
        )
    }
}
