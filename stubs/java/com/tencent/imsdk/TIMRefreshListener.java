// Stand-in for the Tencent IM SDK (old TIM API, not served here): told when conversations change other than by a new message (read marks).
package com.tencent.imsdk;

import java.util.List;

public interface TIMRefreshListener {
    void onRefreshConversation(List<TIMConversation> conversations);
}
