// Stand-in for Tencent TUIKit (not served here): a chat title bar.
package com.tencent.qcloud.tim.uikit.base;

import android.view.View;
import android.widget.TextView;

public interface ITitleBarLayout {
    enum POSITION { LEFT, MIDDLE, RIGHT }

    void setLeftIcon(int resId);

    void setRightIcon(int resId);

    void setOnRightClickListener(View.OnClickListener listener);

    void setTitle(String title, POSITION position);

    TextView getMiddleTitle();

    View getRightGroup();
}
