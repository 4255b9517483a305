// Stand-in for Tencent TUIKit (not served here): a chat screen: title bar, notice, the conversation's messages
// (from the in-memory TIMManager, refreshed when the peer's messages arrive) and the input, whose messages it sends.
package com.tencent.qcloud.tim.uikit.modules.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.notice.NoticeLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatLayout extends LinearLayout {
    private final TitleBarLayout titleBar;
    private final NoticeLayout noticeLayout;
    private final MessageLayout messageLayout;
    private final InputLayout inputLayout;
    private ChatInfo chatInfo;
    private final TIMMessageListener listener = msgs -> {
        for (TIMMessage m : msgs) {
            if (chatInfo != null && m.getConversation() != null && m.getConversation().getPeer().equals(chatInfo.getId())) {
                loadChatMessages(null);
                break;
            }
        }
        return false;
    };

    public ChatLayout(Context context) {
        this(context, null);
    }

    public ChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleBar = new TitleBarLayout(context);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        noticeLayout = new NoticeLayout(context);
        addView(noticeLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        messageLayout = new MessageLayout(context);
        addView(messageLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        inputLayout = new InputLayout(context);
        addView(inputLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void initDefault() {
        inputLayout.setMessageHandler(this::sendMessage);
    }

    public ChatInfo getChatInfo() { return chatInfo; }

    public void setChatInfo(ChatInfo info) {
        chatInfo = info;
        titleBar.setTitle(info == null ? "" : info.getChatName(), ITitleBarLayout.POSITION.MIDDLE);
        TIMManager.getInstance().addMessageListener(listener);
        loadChatMessages(null);
    }

    private TIMConversation conversation() {
        return TIMManager.getInstance().getConversation(chatInfo.getType(), chatInfo.getId());
    }

    /** Shows all local messages of the chat (the argument, an older-than anchor, is not needed here) and marks them read. */
    public void loadChatMessages(MessageInfo last) {
        if (chatInfo == null) return;
        TIMConversation c = conversation();
        // Integer.MAX_VALUE with a null anchor fetches the whole local history in one call in this
        // stub, unlike TUIKit's chat, which loads one page of messages at a time, older than the
        // message it is given.
        c.getLocalMessage(Integer.MAX_VALUE, null, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(List<TIMMessage> msgs) {
                List<MessageInfo> infos = new ArrayList<>();
                for (int i = msgs.size() - 1; i >= 0; i--)
                    infos.addAll(MessageInfoUtil.TIMMessage2MessageInfo(msgs.get(i), false));
                messageLayout.setData(infos);
                c.setReadMessage(null, null);
            }
        });
    }

    private void sendMessage(MessageInfo info) {
        if (chatInfo == null || info == null) return;
        conversation().sendMessage(info.getTIMMessage(), new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                info.setStatus(MessageInfo.MSG_STATUS_SEND_FAIL);
                loadChatMessages(null);
            }

            @Override
            public void onSuccess(TIMMessage msg) {
                info.setStatus(MessageInfo.MSG_STATUS_SEND_SUCCESS);
                loadChatMessages(null);
            }
        });
    }

    public void exitChat() {
        TIMManager.getInstance().removeMessageListener(listener);
    }

    public TitleBarLayout getTitleBar() { return titleBar; }

    public NoticeLayout getNoticeLayout() { return noticeLayout; }

    public MessageLayout getMessageLayout() { return messageLayout; }

    public InputLayout getInputLayout() { return inputLayout; }
}
