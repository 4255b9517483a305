// Stand-in for Tencent TUIKit (not served here): the bubble a custom message draws into.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.view.View;

public interface ICustomMessageViewGroup {
    void addMessageContentView(View view);

    /** The bubble itself (padding and background are set on it). */
    View getParent();
}
