// Stand-in for Tencent TUIKit (not served here): the list of a chat's messages; custom ones are drawn by the app's listener.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.IOnCustomMessageDrawListener;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageContentHolder;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageLocationHolder;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.List;

public class MessageLayout extends RecyclerView {
    public interface OnItemClickListener {
        void onMessageLongClick(View view, int position, MessageInfo messageInfo);

        void onUserIconClick(View view, int position, MessageInfo messageInfo);

        void onMessageClick(View view, int position, MessageInfo messageInfo);
    }

    private final List<MessageInfo> data = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private IOnCustomMessageDrawListener onCustomMessageDrawListener;
    private int avatarRadius, fontSize = 16, rightFontColor = 0xFFFFFFFF, leftFontColor = 0xFF333333;
    private int[] avatarSize;

    public MessageLayout(Context context) {
        this(context, null);
    }

    public MessageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new Adapter<MessageContentHolder>() {
            @Override
            public int getItemViewType(int position) {
                int type = data.get(position).getMsgType();
                return type == MessageInfo.MSG_TYPE_CUSTOM ? 1 : type == MessageInfo.MSG_TYPE_LOCATION ? 2 : 0;
            }

            @NonNull
            @Override
            public MessageContentHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tuikit_message_item, parent, false);
                return type == 1 ? new CustomHolder(v) : type == 2 ? new MessageLocationHolder(v) : new TextHolder(v);
            }

            @Override
            public void onBindViewHolder(@NonNull MessageContentHolder holder, int position) {
                holder.layoutViews(MessageLayout.this, data.get(position), position);
            }

            @Override
            public int getItemCount() {
                return data.size();
            }
        });
    }

    /** Shows msgs (oldest first) and scrolls to the newest. */
    public void setData(List<MessageInfo> msgs) {
        data.clear();
        data.addAll(msgs);
        getAdapter().notifyDataSetChanged();
        if (!data.isEmpty()) scrollToPosition(data.size() - 1);
    }

    /** A menu that deletes the message. */
    public void showItemPopMenu(int index, MessageInfo info, View view) {
        PopupMenu menu = new PopupMenu(getContext(), view);
        // This stub's menu offers only delete, unlike TUIKit's message menu, which also offers
        // copy for text messages and revoke for one's own messages.
        menu.getMenu().add("删除");
        menu.setOnMenuItemClickListener(item -> {
            if (info.getTIMMessage() != null) info.getTIMMessage().remove();
            int i = data.indexOf(info);
            if (i >= 0) {
                data.remove(i);
                getAdapter().notifyItemRemoved(i);
            }
            return true;
        });
        menu.show();
    }

    public OnItemClickListener getOnItemClickListener() { return onItemClickListener; }

    public void setOnItemClickListener(OnItemClickListener l) { onItemClickListener = l; }

    public void setOnCustomMessageDrawListener(IOnCustomMessageDrawListener l) { onCustomMessageDrawListener = l; }

    public int getAvatarRadius() { return avatarRadius; }

    public void setAvatarRadius(int radius) { avatarRadius = radius; }

    public int[] getAvatarSize() { return avatarSize; }

    public void setAvatarSize(int[] size) { avatarSize = size; }

    public void setChatContextFontSize(int size) { fontSize = size; }

    public void setRightChatContentFontColor(int color) { rightFontColor = color; }

    public void setLeftChatContentFontColor(int color) { leftFontColor = color; }

    /** Text, and the label of kinds drawn as text here (image, video, voice, file). */
    static class TextHolder extends MessageContentHolder {
        private TextView text;

        TextHolder(View v) { super(v); }

        @Override
        public int getVariableLayout() { return 0; }

        @Override
        public void initVariableViews() {
            text = new TextView(rootView.getContext());
            msgContentFrame.addView(text);
        }

        @Override
        public void layoutVariableViews(MessageInfo msg, int position) {
            text.setText(msg.getExtra() == null ? "" : msg.getExtra().toString());
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageLayout.fontSize);
            text.setTextColor(msg.isSelf() ? messageLayout.rightFontColor : messageLayout.leftFontColor);
        }
    }

    /** Custom messages: the bubble is filled by the app's draw listener. */
    static class CustomHolder extends MessageContentHolder {
        CustomHolder(View v) { super(v); }

        @Override
        public int getVariableLayout() { return 0; }

        @Override
        public void initVariableViews() {
        }

        @Override
        public void layoutVariableViews(MessageInfo msg, int position) {
            msgContentFrame.removeAllViews();
            if (messageLayout.onCustomMessageDrawListener != null) messageLayout.onCustomMessageDrawListener.onDraw(this, msg);
        }
    }
}
