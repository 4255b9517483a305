// Stand-in for the Tencent IM SDK (old TIM API, not served here): login state and the conversations of the logged-in user, in memory.
// Login succeeds for any non-empty user id and sig; callbacks and listeners run on the main thread.
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TIMManager {
    public static final int TIM_STATUS_LOGINED = 1, TIM_STATUS_LOGINING = 2, TIM_STATUS_LOGOUT = 3;
    private static final TIMManager instance = new TIMManager();
    private final Map<String, Map<String, TIMConversation>> store = new LinkedHashMap<>();
    private final List<TIMMessageListener> listeners = new ArrayList<>();
    private final Map<String, String> sigs = new LinkedHashMap<>();
    private Handler handler;
    private String loginUser = "";
    private TIMUserStatusListener statusListener;
    private TIMRefreshListener refreshListener;

    public static TIMManager getInstance() {
        return instance;
    }

    void post(Runnable r) {
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        handler.post(r);
    }

    public void login(String identifier, String userSig, TIMCallBack cb) {
        boolean ok = identifier != null && !identifier.isEmpty() && userSig != null && !userSig.isEmpty();
        if (ok) logIn(identifier, userSig);
        post(() -> {
            if (cb == null) return;
            if (ok) cb.onSuccess();
            else cb.onError(6017, "invalid identifier or userSig");
        });
    }

    /** Works only for a user who logged in with a sig earlier in this process. */
    public void autoLogin(String identifier, TIMCallBack cb) {
        String sig;
        synchronized (this) {
            sig = sigs.get(identifier);
        }
        if (sig != null) login(identifier, sig, cb);
        else post(() -> { if (cb != null) cb.onError(6206, "no saved userSig, login again"); });
    }

    private synchronized void logIn(String user, String sig) {
        loginUser = user;
        sigs.put(user, sig);
    }

    public void logout(TIMCallBack cb) {
        synchronized (this) {
            loginUser = "";
        }
        post(() -> { if (cb != null) cb.onSuccess(); });
    }

    /** Empty when nobody is logged in. */
    public synchronized String getLoginUser() {
        return loginUser;
    }

    public synchronized int getLoginStatus() {
        return loginUser.isEmpty() ? TIM_STATUS_LOGOUT : TIM_STATUS_LOGINED;
    }

    /** The conversations of the logged-in user (kept after logout for the next login). */
    private Map<String, TIMConversation> convs() {
        Map<String, TIMConversation> m = store.get(loginUser);
        if (m == null) store.put(loginUser, m = new LinkedHashMap<>());
        return m;
    }

    public synchronized TIMConversation getConversation(TIMConversationType type, String peer) {
        String key = type + "/" + peer;
        TIMConversation c = convs().get(key);
        if (c == null) convs().put(key, c = new TIMConversation(type, peer));
        return c;
    }

    /** Conversations that hold messages, the latest active first. */
    public synchronized List<TIMConversation> getConversationList() {
        List<TIMConversation> out = new ArrayList<>();
        for (TIMConversation c : convs().values()) if (c.getLastMsg() != null) out.add(c);
        Collections.sort(out, (a, b) -> Long.compare(b.getLastMsg().timestamp(), a.getLastMsg().timestamp()));
        return out;
    }

    public synchronized boolean deleteConversation(TIMConversationType type, String peer) {
        return convs().remove(type + "/" + peer) != null;
    }

    public synchronized void addMessageListener(TIMMessageListener l) {
        if (!listeners.contains(l)) listeners.add(l);
    }

    public synchronized void removeMessageListener(TIMMessageListener l) {
        listeners.remove(l);
    }

    public synchronized void setUserStatusListener(TIMUserStatusListener l) {
        statusListener = l;
    }

    public synchronized void setRefreshListener(TIMRefreshListener l) {
        refreshListener = l;
    }

    /** Tells the refresh listener that c changed (a read mark). */
    void refresh(TIMConversation c) {
        post(() -> {
            TIMRefreshListener l;
            synchronized (this) {
                l = refreshListener;
            }
            if (l != null) l.onRefreshConversation(Collections.singletonList(c));
        });
    }

    /**
     * Not in the SDK: the way into this stand-in for the IM server ending this login because the account logged
     * in on another device (a test, a server push). Logs out and tells the user status listener.
     */
    public void forceOffline() {
        synchronized (this) {
            loginUser = "";
        }
        post(() -> { if (statusListener != null) statusListener.onForceOffline(); });
    }

    /**
     * Not in the SDK: the way into this stand-in for a message from someone else (a test, a
     * server push). Stores msg as unread from peer and tells the message listeners.
     */
    public void receiveMessage(TIMConversationType type, String peer, TIMMessage msg) {
        TIMConversation c = getConversation(type, peer);
        msg.conversation = c;
        msg.self = false;
        msg.sender = peer;
        msg.sent = true;
        synchronized (c) {
            c.msgs.add(msg);
        }
        post(() -> {
            List<TIMMessageListener> ls;
            synchronized (this) {
                ls = new ArrayList<>(listeners);
            }
            List<TIMMessage> one = new ArrayList<>(Collections.singletonList(msg));
            for (TIMMessageListener l : ls) if (l.onNewMessages(one)) break;
        });
    }
}
