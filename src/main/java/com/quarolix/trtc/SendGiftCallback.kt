/*
 * Sends the chosen gift through the activity's view model and reacts to the server reply. Once the
 * reply carries a gift_send, it updates the gift dialog's balance, broadcasts a JSON "gift" custom
 * message over the TRTC manager, and plays an SVGA animation loaded from assets.
 */
package com.quarolix.trtc

import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.quarolix.base.bean.message.GiftList
import com.quarolix.base.net.http.CallBack
import org.json.JSONObject

class SendGiftCallback(val parent:TrtcuserInstanceListener): Function1<GiftList.GiftItem, Unit> {
    override fun invoke(gift: GiftList.GiftItem) {
        parent.activity.mViewModel.sendGiftAsync(gift.id, parent.activity.userSig.obj_uid,parent.activity.userSig.orderid, CallBack.Builder<GiftList>({
            val giftSend = it.gift_send
            // A reply without gift_send leaves the balance, the message and the animation
            // untouched.
            if (giftSend != null) {
                parent.activity.giftDialog?.setBalance(it.x_money)
                parent.activity.mTRTCCloudManager?.sendCustomMsg(JSONObject().apply {
                    put("CustomType", "gift")
                    put("giftId", giftSend.id)
                    put("cover", giftSend.cover)
                    put("min_cover", giftSend.min_cover)
                    put("gift_name", giftSend.gift_name)
                    put("money", giftSend.money)
                }.toString())
                // The asset path comes from the sent gift's id, so id 5 gives "gift/5.g". A parse
                // error is ignored, so no animation appears.
                parent.activity.parser.decodeFromAssets(
                    "gift/" + giftSend.id + ".g",
                    object :
                        SVGAParser.ParseCompletion {
                        override fun onComplete(videoItem: SVGAVideoEntity) {
                            parent.activity.showGiftView(videoItem)
                        }

                        override fun onError() {

                        }

                    })
            }

        }), parent.activity.sign)
    }

}
