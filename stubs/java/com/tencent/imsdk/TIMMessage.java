// Stand-in for the Tencent IM SDK (old TIM API, not served here): a message: its elements, sender, time (seconds) and state, kept in memory.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private static long lastId;
    private final List<TIMElem> elems = new ArrayList<>();
    private final String msgId;
    private TIMMessageOfflinePushSettings offlinePushSettings = new TIMMessageOfflinePushSettings();
    String sender = "", senderNickname;
    TIMConversation conversation;
    long time = System.currentTimeMillis() / 1000;
    boolean self = true, read, sent, failed;

    public TIMMessage() {
        synchronized (TIMMessage.class) {
            msgId = String.valueOf(++lastId);
        }
    }

    public int addElement(TIMElem elem) {
        if (elem == null) return 1;
        elems.add(elem);
        return 0;
    }

    /** Null for an index out of range. */
    public TIMElem getElement(int i) {
        return i >= 0 && i < elems.size() ? elems.get(i) : null;
    }

    public int getElementCount() { return elems.size(); }

    public String getMsgId() { return msgId; }

    public String getSender() { return sender; }

    public String getSenderNickname() { return senderNickname; }

    public TIMConversation getConversation() { return conversation; }

    public long timestamp() { return time; }

    public boolean isSelf() { return self; }

    public boolean isRead() { return self || read; }

    /** Nobody reads the peer side here, so own messages stay unread by the peer. */
    public boolean isPeerReaded() { return false; }

    public boolean isSent() { return sent; }

    public boolean isFailed() { return failed; }

    public boolean remove() {
        return conversation != null && conversation.remove(this);
    }

    public TIMMessageOfflinePushSettings getOfflinePushSettings() { return offlinePushSettings; }

    public void setOfflinePushSettings(TIMMessageOfflinePushSettings settings) { offlinePushSettings = settings; }
}
