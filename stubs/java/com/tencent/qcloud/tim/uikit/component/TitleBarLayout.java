// Stand-in for Tencent TUIKit (not served here): a title bar with a back icon, a title and a right icon.
package com.tencent.qcloud.tim.uikit.component;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;

public class TitleBarLayout extends LinearLayout implements ITitleBarLayout {
    private final ImageView leftIcon, rightIcon;
    private final TextView leftTitle, middleTitle;
    private final LinearLayout rightGroup;

    public TitleBarLayout(Context context) {
        super(context);
        int h = (int) (48 * getResources().getDisplayMetrics().density);
        setGravity(Gravity.CENTER_VERTICAL);
        leftIcon = new ImageView(context);
        leftIcon.setOnClickListener(v -> {
            if (getContext() instanceof Activity) ((Activity) getContext()).finish();
        });
        addView(leftIcon, new LayoutParams(h, h));
        leftTitle = new TextView(context);
        addView(leftTitle);
        middleTitle = new TextView(context);
        middleTitle.setGravity(Gravity.CENTER);
        middleTitle.setTextSize(17);
        addView(middleTitle, new LayoutParams(0, h, 1));
        rightGroup = new LinearLayout(context);
        rightGroup.setGravity(Gravity.CENTER);
        rightIcon = new ImageView(context);
        rightGroup.addView(rightIcon, new LayoutParams(h, h));
        addView(rightGroup);
    }

    @Override
    public void setLeftIcon(int resId) { leftIcon.setImageResource(resId); }

    @Override
    public void setRightIcon(int resId) { rightIcon.setImageResource(resId); }

    @Override
    public void setOnRightClickListener(View.OnClickListener listener) { rightGroup.setOnClickListener(listener); }

    @Override
    public void setTitle(String title, POSITION position) {
        // A title for any position other than LEFT or MIDDLE is dropped in this stub, which has no
        // right title view, unlike TUIKit's title bar, which also shows a right title.
        if (position == POSITION.LEFT) leftTitle.setText(title);
        else if (position == POSITION.MIDDLE) middleTitle.setText(title);
    }

    @Override
    public TextView getMiddleTitle() { return middleTitle; }

    @Override
    public View getRightGroup() { return rightGroup; }
}
