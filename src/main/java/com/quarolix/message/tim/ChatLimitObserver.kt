/*
 * Observer that hides the chat limit label on every change and ignores the emitted value.
 */
package com.quarolix.message.tim

import android.view.View
import androidx.lifecycle.Observer
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout

class ChatLimitObserver<T>(private val layout: InputLayout) : Observer<T> {
    override fun onChanged(t: T) {

        layout.tvChatLimit.visibility = View.GONE
    }
}
