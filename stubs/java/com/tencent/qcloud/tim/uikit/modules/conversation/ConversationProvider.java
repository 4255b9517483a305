// Stand-in for Tencent TUIKit (not served here): the rows of a conversation list, telling its adapter of changes.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.interfaces.IConversationAdapter;

import java.util.ArrayList;
import java.util.List;

public class ConversationProvider {
    private final List<ConversationInfo> data = new ArrayList<>();
    private IConversationAdapter adapter;

    public List<ConversationInfo> getDataSource() { return data; }

    public void setDataSource(List<ConversationInfo> list) {
        data.clear();
        data.addAll(list);
        changed();
    }

    public void attachAdapter(IConversationAdapter adapter) { this.adapter = adapter; }

    void changed() {
        if (adapter != null) adapter.onDataSourceChanged();
    }
}
