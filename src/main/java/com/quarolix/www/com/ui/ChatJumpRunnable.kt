/*
 * Opens the chat for the conversation ID and name held in the bundle.
 */
package com.quarolix.www.com.ui

import android.os.Bundle
import com.quarolix.base.utils.JumpUtil

class ChatJumpRunnable(private val bundle: Bundle) : Runnable {
    override fun run() {
        // A missing ID becomes the text "null", while a missing name stays null.
        val conversationID: String = bundle["conversationID"].toString()
        val conversationNM: String? = bundle["conversationNM"]?.toString()
        JumpUtil.jumpChatActivity(conversationID, conversationNM)
    }

}
