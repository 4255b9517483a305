// Stand-in for Tencent TUIKit (not served here): a notice strip above the messages (hidden until shown).
package com.tencent.qcloud.tim.uikit.modules.chat.layout.notice;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NoticeLayout extends LinearLayout {
    private final TextView content;

    public NoticeLayout(Context context) {
        super(context);
        content = new TextView(context);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    public TextView getContent() { return content; }

    /** The click goes to the whole strip. */
    public void setOnNoticeClickListener(View.OnClickListener l) { setOnClickListener(l); }
}
