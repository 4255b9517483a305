// Stand-in for the Tencent IM SDK (old TIM API, not served here): one conversation (per peer), its messages in memory, oldest first.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;
    final List<TIMMessage> msgs = new ArrayList<>();

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() { return type; }

    public String getPeer() { return peer; }

    /**
     * Unlike the SDK, which hands the message to the IM server, sending here only stores msg in
     * this conversation's in-memory list and reports success on the main thread, so nothing
     * reaches the peer.
     */
    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        TIMManager m = TIMManager.getInstance();
        String me = m.getLoginUser();
        msg.conversation = this;
        msg.self = true;
        msg.sender = me;
        msg.time = System.currentTimeMillis() / 1000;
        if (me.isEmpty()) {
            msg.failed = true;
            m.post(() -> { if (cb != null) cb.onError(6014, "not logged in"); });
            return;
        }
        synchronized (this) {
            if (!msgs.contains(msg)) msgs.add(msg);
        }
        msg.sent = true;
        msg.failed = false;
        m.post(() -> { if (cb != null) cb.onSuccess(msg); });
    }

    /** Marks every message up to msg (all when null) as read. */
    public void setReadMessage(TIMMessage msg, TIMCallBack cb) {
        synchronized (this) {
            int end = msg == null ? msgs.size() : msgs.indexOf(msg) + 1;
            for (int i = 0; i < end; i++) msgs.get(i).read = true;
        }
        TIMManager.getInstance().refresh(this);
        TIMManager.getInstance().post(() -> { if (cb != null) cb.onSuccess(); });
    }

    public synchronized long getUnreadMessageNum() {
        long n = 0;
        for (TIMMessage m : msgs) if (!m.isRead()) n++;
        return n;
    }

    public synchronized TIMMessage getLastMsg() {
        return msgs.isEmpty() ? null : msgs.get(msgs.size() - 1);
    }

    /** Up to count messages older than last (newest first), like the SDK. */
    public void getLocalMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> cb) {
        List<TIMMessage> out = new ArrayList<>();
        synchronized (this) {
            int i = last == null ? msgs.size() : msgs.indexOf(last);
            if (i < 0) i = msgs.size();
            while (--i >= 0 && out.size() < count) out.add(msgs.get(i));
        }
        TIMManager.getInstance().post(() -> { if (cb != null) cb.onSuccess(out); });
    }

    /** No server history here: the same as getLocalMessage. */
    public void getMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> cb) {
        getLocalMessage(count, last, cb);
    }

    public void deleteLocalMessage(TIMCallBack cb) {
        synchronized (this) {
            msgs.clear();
        }
        TIMManager.getInstance().post(() -> { if (cb != null) cb.onSuccess(); });
    }

    synchronized boolean remove(TIMMessage msg) {
        return msgs.remove(msg);
    }
}
