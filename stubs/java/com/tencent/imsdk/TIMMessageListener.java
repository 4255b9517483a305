// Stand-in for the Tencent IM SDK (old TIM API, not served here): listener told of messages that arrive.
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}
