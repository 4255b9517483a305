// Stand-in for Tencent TUIKit (not served here): what a conversation list adapter offers.
package com.tencent.qcloud.tim.uikit.modules.conversation.interfaces;

import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationProvider;

public interface IConversationAdapter {
    void setDataProvider(ConversationProvider provider);

    /** Called by the provider when its rows change. */
    void onDataSourceChanged();
}
