/*
 * Opens the room's gift dialog, creating it once and caching it on the activity so later clicks
 * reuse it. Picking a gift sends it through the view model with the peer uid, order id and sign.
 * On a reply carrying gift_send, it updates the shown balance, sends the gift details to the peer
 * as a custom JSON message and plays the gift animation.
 */
package com.quarolix.trtc

import android.view.View

import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.quarolix.base.bean.message.GiftList
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.ui.dialog.GiftDialog

import org.json.JSONObject

internal class GiftClickListener(private val activity: TRTCVideoRoomActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        // Created only on the first click, so the selection callback is bound at that time.
        if (activity.giftDialog == null) {
            activity.giftDialog = GiftDialog.newInstance(activity.userSig.obj_uid) {
                activity.mViewModel.sendGiftAsync(it.id,
                    activity.userSig.obj_uid,
                    activity.userSig.orderid,
                    CallBack.Builder<GiftList>({ data ->
                        val gift = data.gift_send
                        // A reply without gift_send leaves balance, message and animation
                        // untouched.
                        if (gift != null) {
                            activity.giftDialog?.setBalance(data.x_money)
                            activity.mTRTCCloudManager?.sendCustomMsg(JSONObject().apply {
                                put("CustomType", "gift")
                                put("giftId", gift.id)
                                put("cover", gift.cover)
                                put("min_cover", gift.min_cover)
                                put("gift_name", gift.gift_name)
                                put("money", gift.money)
                            }.toString())
                            // The animation file is found by gift id, so id 7 reads gift/7.g from
                            // assets.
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
        activity.giftDialog?.show(activity.supportFragmentManager)
    }
}
