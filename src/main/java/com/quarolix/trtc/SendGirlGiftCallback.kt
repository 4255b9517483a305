/*
 * Broadcasts the chosen gift as a "girlGift" custom message, then adds a GifBean to the activity's
 * gifArray, refreshes the gif list and closes the gift dialog.
 */
package com.quarolix.trtc

import androidx.recyclerview.widget.RecyclerView
import com.quarolix.base.bean.message.GiftList
import com.quarolix.trtc.gif.GifBean
import org.json.JSONObject

class SendGirlGiftCallback(val parent:TrtcuserInstanceListener):Function1<GiftList.GiftItem,Unit> {
    override fun invoke(gift: GiftList.GiftItem) {

        parent.activity.mTRTCCloudManager?.sendCustomMsg(JSONObject().apply {
            put("CustomType", "girlGift")
            put("giftId", gift.gifIndex)
            put("giftName", gift.gift_name)
            put("giftMsg", gift.gift_msg)
        }.toString())
        // keep at most three gifs on screen
        if (parent.activity.gifArray.size >= 3) {
            // Index 0 is the oldest entry, so with three present the oldest is dropped before the
            // new one is appended.
            parent.activity.gifArray.removeAt(0)
        }
        parent.activity.gifArray.add(GifBean(gift.gifIndex, gift.gift_msg, 10, 2))
        // Both a removal and an insert may have happened, so the whole list is rebound.
        parent.activity.findViewById<RecyclerView>(R.id.gifRecyclear)?.adapter?.notifyDataSetChanged()
        parent.activity.giftDialog?.dismiss()

    }

}
