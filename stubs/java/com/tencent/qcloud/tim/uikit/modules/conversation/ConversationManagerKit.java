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
    private final Set<String> tops = new HashSet<>();
    private ConversationProvider provider;
    private int chatUnRead, sysUnRead;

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
        ConversationProvider p = new ConversationProvider();
        p.setDataSource(tops);
        synchronized (this) {
            chatUnRead = chat;
            sysUnRead = sys;
            provider = p;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callBack != null) callBack.onSuccess(p);
        });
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
        return tops.contains(id);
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
        synchronized (this) {
            if (top) tops.add(info.getId());
            else tops.remove(info.getId());
        }
        info.setTop(top);
        ConversationProvider p = provider;
        if (p == null || !p.getDataSource().remove(info)) return;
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
            tops.remove(id);
        }
        ConversationProvider p = provider;
        if (p == null) return;
        for (ConversationInfo c : new ArrayList<>(p.getDataSource()))
            if (c.getId().equals(id)) p.getDataSource().remove(c);
        p.changed();
    }
}
