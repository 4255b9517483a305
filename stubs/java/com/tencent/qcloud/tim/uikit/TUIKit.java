// Stand-in for Tencent TUIKit (not served here): keeps the IM event listeners and forwards new messages and the
// end of the login (forced offline, expired sig) from TIMManager to them.
package com.tencent.qcloud.tim.uikit;

import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;

import java.util.ArrayList;
import java.util.List;

public class TUIKit {
    private static final List<IMEventListener> listeners = new ArrayList<>();
    private static final TIMMessageListener forward = msgs -> {
        for (IMEventListener l : listeners()) l.onNewMessages(new ArrayList<>(msgs));
        return false;
    };

    private static final TIMUserStatusListener status = new TIMUserStatusListener() {
        @Override
        public void onForceOffline() {
            for (IMEventListener l : listeners()) l.onForceOffline();
        }

        @Override
        public void onUserSigExpired() {
            for (IMEventListener l : listeners()) l.onUserSigExpired();
        }
    };

    private static synchronized List<IMEventListener> listeners() {
        return new ArrayList<>(listeners);
    }

    /**
     * Conversation refresh events are never forwarded here, so onRefreshConversation is not called
     * through this stub, unlike TUIKit, which also passes those events on to its listeners.
     */
    public static synchronized void addIMEventListener(IMEventListener listener) {
        TIMManager.getInstance().addMessageListener(forward);
        TIMManager.getInstance().setUserStatusListener(status);
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public static synchronized void removeIMEventListener(IMEventListener listener) {
        listeners.remove(listener);
    }
}
