/*
 * Success callback for the block request: it removes any local IM conversation with the blocked
 * user, hides loading, broadcasts the user id on the blackRefresh bus and closes the screen.
 */
package com.quarolix.home.ui.activity

import com.tencent.imsdk.TIMManager
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit
import com.quarolix.base.bus.LiveDataBus

class BlockSuccessHandler(private val listener: BlockUserClickListener) :
    (Any) -> Unit {


    override fun invoke(it: Any) {
        val timManager = TIMManager.getInstance()
        // Deletes each conversation whose peer equals the blocked user's id; if none matches,
        // nothing is removed.
        for (conversation in timManager.conversationList) {
            if (conversation.peer == listener.activity.userDetail?.id){
                ConversationManagerKit.getInstance()
                    .deleteConversation(listener.activity.userDetail?.id, false)
            }
        }
        listener.activity.hideLoading()
        // The id is posted so observers of blackRefresh can update their lists; it is null when
        // userDetail is null.
        LiveDataBus.get("blackRefresh", String::class.java)
            .post(listener.activity.userDetail?.id)
        // Finishing comes last, after every read of the activity's state.
        listener.activity.finish()
    }

}
