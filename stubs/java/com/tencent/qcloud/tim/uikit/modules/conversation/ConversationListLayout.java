// Stand-in for Tencent TUIKit (not served here): the list of conversations.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.interfaces.IConversationAdapter;

public class ConversationListLayout extends RecyclerView {
    public interface OnItemClickListener {
        void onItemClick(View view, int position, ConversationInfo info);
    }

    public interface OnItemLongClickListener {
        void OnItemLongClick(View view, int position, ConversationInfo info);
    }

    OnItemClickListener itemClick;
    OnItemLongClickListener itemLongClick;
    private int itemAvatarRadius;

    public ConversationListLayout(Context context) {
        this(context, null);
    }

    public ConversationListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }

    public void setAdapter(IConversationAdapter adapter) {
        if (adapter instanceof ConversationListAdapter) ((ConversationListAdapter) adapter).listLayout = this;
        super.setAdapter((Adapter) adapter);
    }

    /**
     * The radius is only stored in this stub and no row reads it, while TUIKit hands it to the
     * list's adapter so the avatars are drawn with it.
     */
    public void setItemAvatarRadius(int radius) { itemAvatarRadius = radius; }

    public void setOnItemClickListener(OnItemClickListener l) { itemClick = l; }

    public void setOnItemLongClickListener(OnItemLongClickListener l) { itemLongClick = l; }
}
