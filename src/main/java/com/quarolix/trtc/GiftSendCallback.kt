/*
 * Sends a chosen gift through the view model with the same peer uid, order id and sign that the
 * gift dialog uses, and handles the reply the same way. When gift_send is present, it refreshes
 * the dialog's balance if the dialog exists, sends the gift details to the peer as a custom JSON
 * message and plays the gift animation.
 */
package com.quarolix.trtc

import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.quarolix.base.bean.message.GiftList
import com.quarolix.base.net.http.CallBack

import org.json.JSONObject

internal class GiftSendCallback(private val activity: TRTCVideoRoomActivity) : (GiftList.GiftItem) -> Unit {

    override fun invoke(it: GiftList.GiftItem) {
        activity.mViewModel.sendGiftAsync(it.id, activity.userSig.obj_uid, activity.userSig.orderid,
            CallBack.Builder<GiftList>({
                // Here it is the GiftList reply, shadowing the picked item.
                val gift = it.gift_send
                if (gift != null) {
                    activity.giftDialog?.setBalance(it.x_money)
                    activity.mTRTCCloudManager?.sendCustomMsg(JSONObject().apply {
                        put("CustomType", "gift")
                        put("giftId", gift.id)
                        put("cover", gift.cover)
                        put("min_cover", gift.min_cover)
                        put("gift_name", gift.gift_name)
                        put("money", gift.money)
                    }.toString())
                    activity.parser.decodeFromAssets("gift/${gift.id}.g",
                        object : SVGAParser.ParseCompletion {
                            override fun onComplete(videoItem: SVGAVideoEntity) {
                                activity.showGiftView(videoItem)
                            }

                            override fun onError() {
                            }
                        })
                }
            })
            , activity.sign)
    }
}
