// Stand-in for Tencent TUIKit (not served here): builds the conversation list from TIMManager, split into chat and system conversations.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConversationManagerKit {
    /** sessionType of loadConversation: system accounts, or people. */
    public static final int SESSION_SYSTEM = 1, SESSION_CHAT = 2;
    private static final ConversationManagerKit instance = new ConversationManagerKit();
    /** Pinned conversations, as "login user/conversation id". */
    private final Set<String> tops = new HashSet<>();
    /** The rows of each session type (1 system, 2 chat): every load refills them, so a list an earlier load handed out shows the latest. */
    private final ConversationProvider[] providers = {null, new ConversationProvider(), new ConversationProvider()};
    private int chatUnRead, sysUnRead;

    /** A read mark redraws the conversation's row with its unread count. */
    private ConversationManagerKit() {
        TIMManager.getInstance().setRefreshListener(convs -> {
            for (TIMConversation c : convs) {
                ConversationProvider p = providerOf(c.getPeer());
                for (ConversationInfo info : p.getDataSource())
                    if (info.getId().equals(c.getPeer())) info.setUnRead((int) c.getUnreadMessageNum());
                p.changed();
            }
        });
    }

    public static ConversationManagerKit getInstance() {
        return instance;
    }

    /** Ids below 100000 and non-numeric ids are system accounts. */
    static boolean isSystem(String id) {
        try {
            return Integer.parseInt(id) < 100000;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    public void loadConversation(IUIKitCallBack callBack, int sessionType) {
        List<ConversationInfo> tops = new ArrayList<>(), rest = new ArrayList<>();
        int chat = 0, sys = 0;
        for (TIMConversation c : TIMManager.getInstance().getConversationList()) {
            if (c.getType() != TIMConversationType.C2C) continue;
            boolean system = isSystem(c.getPeer());
            int unread = (int) c.getUnreadMessageNum();
            if (system) sys += unread;
            else chat += unread;
            if (system != (sessionType == SESSION_SYSTEM)) continue;
            ConversationInfo info = toInfo(c);
            info.setUnRead(unread);
            (info.isTop() ? tops : rest).add(info);
        }
        tops.addAll(rest);
        synchronized (this) {
            chatUnRead = chat;
            sysUnRead = sys;
        }
        ConversationProvider p = provider(sessionType);
        new Handler(Looper.getMainLooper()).post(() -> {
            p.setDataSource(tops);
            if (callBack != null) callBack.onSuccess(p);
        });
    }

    private ConversationProvider provider(int sessionType) {
        return providers[sessionType == SESSION_SYSTEM ? SESSION_SYSTEM : SESSION_CHAT];
    }

    /** The list the conversation id belongs in (by its session type). */
    private ConversationProvider providerOf(String id) {
        return provider(isSystem(id) ? SESSION_SYSTEM : SESSION_CHAT);
    }

    /** Removes the conversation id from p's rows; whether it was there. */
    private static boolean remove(ConversationProvider p, String id) {
        return p.getDataSource().removeIf(c -> c.getId().equals(id));
    }

    private ConversationInfo toInfo(TIMConversation c) {
        ConversationInfo info = new ConversationInfo();
        String id = c.getPeer();
        TIMMessage last = c.getLastMsg();
        info.setId(id);
        info.setTop(isTop(id));
        info.setTitle(id);
        if (last == null) return info;
        if (!last.isSelf() && last.getSenderNickname() != null && !last.getSenderNickname().isEmpty())
            info.setTitle(last.getSenderNickname());
        info.setLastMessageTime(last.timestamp());
        List<MessageInfo> infos = MessageInfoUtil.TIMMessage2MessageInfo(last, false);
        if (!infos.isEmpty()) info.setLastMessage(infos.get(infos.size() - 1));
        return info;
    }

    private synchronized boolean isTop(String id) {
        return tops.contains(TIMManager.getInstance().getLoginUser() + "/" + id);
    }

    /** Unread messages in people's conversations, as of the last loadConversation. */
    public synchronized int getChatUnReadCount() {
        return chatUnRead;
    }

    /** Unread messages in system conversations, as of the last loadConversation. */
    public synchronized int getSysUnReadCount() {
        return sysUnRead;
    }

    /** Pins or unpins the conversation; pinned ones come first. */
    public void setConversationTop(int position, ConversationInfo info) {
        boolean top = !info.isTop();
        String key = TIMManager.getInstance().getLoginUser() + "/" + info.getId();
        synchronized (this) {
            if (top) tops.add(key);
            else tops.remove(key);
        }
        info.setTop(top);
        ConversationProvider p = providerOf(info.getId());
        if (!remove(p, info.getId())) return;
        List<ConversationInfo> list = p.getDataSource();
        int i = 0;
        if (top) list.add(0, info);
        else {
            while (i < list.size() && list.get(i).isTop()) i++;
            list.add(i, info);
        }
        p.changed();
    }

    public void deleteConversation(int position, ConversationInfo info) {
        deleteConversation(info.getId(), false);
    }

    public void deleteConversation(String id, boolean isGroup) {
        TIMManager.getInstance().deleteConversation(isGroup ? TIMConversationType.Group : TIMConversationType.C2C, id);
        synchronized (this) {
            tops.remove(TIMManager.getInstance().getLoginUser() + "/" + id);
        }
        ConversationProvider p = providerOf(id);
        if (remove(p, id)) p.changed();
    }
}
