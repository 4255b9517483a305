// Stand-in for Tencent TUIKit (not served here): rows of the conversation list (title, last message, time, unread count).
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.interfaces.IConversationAdapter;
import com.tencent.qcloud.tim.uikit.utils.DateTimeUtil;

import java.util.Date;

/**
 * Binds each ConversationInfo from the provider to a row. Pinned rows get a grey background, and a
 * time of 0 shows blank while other times are seconds turned into milliseconds. The unread badge
 * is hidden at zero and shows "99+" above 99. Clicks go to the list layout's listeners with the
 * holder's current position.
 */
public class ConversationListAdapter extends RecyclerView.Adapter<ConversationListAdapter.Holder> implements IConversationAdapter {
    ConversationListLayout listLayout;
    private ConversationProvider provider;

    @Override
    public void setDataProvider(ConversationProvider provider) {
        this.provider = provider;
        provider.attachAdapter(this);
        notifyDataSetChanged();
    }

    @Override
    public void onDataSourceChanged() { notifyDataSetChanged(); }

    @Override
    public int getItemCount() { return provider == null ? 0 : provider.getDataSource().size(); }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tuikit_conversation_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder h, int position) {
        ConversationInfo info = provider.getDataSource().get(position);
        View v = h.itemView;
        v.setBackgroundColor(info.isTop() ? 0xFFF2F2F2 : 0xFFFFFFFF);
        ((TextView) v.findViewById(R.id.conversation_title)).setText(info.getTitle());
        Object last = info.getLastMessage() == null ? null : info.getLastMessage().getExtra();
        ((TextView) v.findViewById(R.id.conversation_last_msg)).setText(last == null ? "" : last.toString());
        ((TextView) v.findViewById(R.id.conversation_time)).setText(info.getLastMessageTime() == 0 ? ""
                : DateTimeUtil.getTimeFormatText(new Date(info.getLastMessageTime() * 1000)));
        TextView unread = v.findViewById(R.id.conversation_unread);
        unread.setVisibility(info.getUnRead() > 0 ? View.VISIBLE : View.GONE);
        unread.setText(info.getUnRead() > 99 ? "99+" : String.valueOf(info.getUnRead()));
        v.findViewById(R.id.conversation_order).setVisibility(info.isOrderRuning() ? View.VISIBLE : View.GONE);
        v.setOnClickListener(view -> {
            if (listLayout != null && listLayout.itemClick != null) listLayout.itemClick.onItemClick(view, h.getAdapterPosition(), info);
        });
        v.setOnLongClickListener(view -> {
            if (listLayout != null && listLayout.itemLongClick != null) listLayout.itemLongClick.OnItemLongClick(view, h.getAdapterPosition(), info);
            return true;
        });
    }

    public static class Holder extends RecyclerView.ViewHolder {
        Holder(View v) { super(v); }
    }
}
