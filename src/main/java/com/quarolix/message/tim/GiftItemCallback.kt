/*
 * Sends the chosen gift to the current chat partner through the activity's view model, passing an
 * empty string and the activity's sign. On success it updates the gift panel's balance and hides
 * the chat-limit notice if it is showing. It then builds a TimGiftMessage from the returned
 * gift_send data, passes it to the input layout's message sender and shows it locally.
 */
package com.quarolix.message.tim

import android.view.View
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout
import com.quarolix.base.bean.message.GiftList
import com.quarolix.base.bean.message.TimGiftMessage
import com.quarolix.base.net.http.CallBack
import com.quarolix.message.R

class GiftItemCallback(private val chatActivity: TimChatActivity) : (GiftList.GiftItem) -> Unit {
    override fun invoke(giftItem: GiftList.GiftItem) {
        // A null chatInfo id becomes an empty string rather than stopping the request.
        chatActivity.mViewModel.sendGiftAsync(
            giftItem.id,
            chatActivity.chatInfo?.id.orEmpty(),
            "",
            CallBack.Builder(
                onSuccessVal = {
                    it.gift_send?.apply giftSend@{
                        // Here "it" is the whole response, while the gift fields are read through
                        // the giftSend label.
                        chatActivity.giftFragment?.setBalance(it.x_money)
                        val lockChat =
                            chatActivity.findViewById<ChatLayout>(R.id.chat_layout)?.inputLayout?.tvChatLimit
                        if (lockChat != null && lockChat.visibility == View.VISIBLE)
                            lockChat.visibility = View.GONE
                        val giftMessage = TimGiftMessage().apply {
                            giftId = this@giftSend.id
                            giftName = this@giftSend.gift_name
                            minCover = this@giftSend.min_cover
                            cover = this@giftSend.cover
                            this.money = this@giftSend.money
                            // A temporary value of 1 maps to "1"; any other value, including null,
                            // maps to "0".
                            this.isTemporary = if (it.temporary == 1) "1" else "0"
                        }
                        chatActivity.findViewById<ChatLayout>(R.id.chat_layout)?.inputLayout?.messageSender?.beforeMessageSend(
                            giftMessage.sendMessage
                        )
                        chatActivity.showGift(giftMessage)
                    }
                }
            ),
            chatActivity.sign
        )
    }


}
