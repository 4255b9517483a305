// Stand-in for Tencent TUIKit (not served here): a chat row (avatars, status, bubble); subclasses fill the bubble.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.component.gatherimage.UserIconView;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

public abstract class MessageContentHolder extends RecyclerView.ViewHolder implements ICustomMessageViewGroup {
    public View rootView;
    protected FrameLayout msgContentFrame;
    protected ProgressBar sendingProgress;
    protected ImageView statusImage;
    protected TextView isReadText;
    protected UserIconView leftUserIcon, rightUserIcon;
    protected MessageLayout messageLayout;
    protected MessageLayout.OnItemClickListener onItemClickListener;

    public MessageContentHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        leftUserIcon = itemView.findViewById(R.id.left_user_icon_view);
        rightUserIcon = itemView.findViewById(R.id.right_user_icon_view);
        msgContentFrame = itemView.findViewById(R.id.msg_content_fl);
        sendingProgress = itemView.findViewById(R.id.message_sending_pb);
        statusImage = itemView.findViewById(R.id.message_status_iv);
        isReadText = itemView.findViewById(R.id.is_read_tv);
        if (getVariableLayout() != 0)
            LayoutInflater.from(itemView.getContext()).inflate(getVariableLayout(), msgContentFrame, true);
        initVariableViews();
    }

    public abstract int getVariableLayout();

    public abstract void initVariableViews();

    public abstract void layoutVariableViews(MessageInfo msg, int position);

    /** Lays out the parts every row shares, then the bubble's content. */
    public void layoutViews(MessageLayout layout, MessageInfo msg, int position) {
        messageLayout = layout;
        onItemClickListener = layout.getOnItemClickListener();
        boolean self = msg.isSelf();
        float d = rootView.getResources().getDisplayMetrics().density;
        ((LinearLayout) rootView).setGravity(self ? Gravity.END : Gravity.START);
        for (UserIconView icon : new UserIconView[]{leftUserIcon, rightUserIcon}) {
            icon.setVisibility((icon == rightUserIcon) == self ? View.VISIBLE : View.GONE);
            // This stub applies the avatar size but ignores the avatar radius and loads no face
            // image, unlike TUIKit's row, which rounds the avatars and shows the sender's picture.
            int[] size = layout.getAvatarSize();
            if (size != null && size.length == 2) {
                icon.getLayoutParams().width = (int) (size[0] * d);
                icon.getLayoutParams().height = (int) (size[1] * d);
            }
            icon.setOnClickListener(v -> {
                if (onItemClickListener != null) onItemClickListener.onUserIconClick(v, position, msg);
            });
        }
        GradientDrawable bubble = new GradientDrawable();
        bubble.setCornerRadius(8 * d);
        bubble.setColor(self ? 0xFF55C6DE : 0xFFFFFFFF);
        msgContentFrame.setBackground(bubble);
        msgContentFrame.setBackgroundTintList(null);
        int p = (int) (10 * d);
        msgContentFrame.setPadding(p, p, p, p);
        int status = msg.getStatus();
        sendingProgress.setVisibility(self && status == MessageInfo.MSG_STATUS_SENDING ? View.VISIBLE : View.GONE);
        statusImage.setVisibility(status == MessageInfo.MSG_STATUS_SEND_FAIL ? View.VISIBLE : View.GONE);
        isReadText.setVisibility(self && status == MessageInfo.MSG_STATUS_SEND_SUCCESS ? View.VISIBLE : View.GONE);
        isReadText.setText(msg.isPeerRead() ? "已读" : "未读");
        msgContentFrame.setOnClickListener(v -> {
            if (onItemClickListener != null) onItemClickListener.onMessageClick(v, position, msg);
        });
        msgContentFrame.setOnLongClickListener(v -> {
            if (onItemClickListener != null) onItemClickListener.onMessageLongClick(v, position, msg);
            return true;
        });
        layoutVariableViews(msg, position);
    }

    @Override
    public void addMessageContentView(View view) {
        msgContentFrame.addView(view);
    }

    @Override
    public View getParent() {
        return msgContentFrame;
    }
}
