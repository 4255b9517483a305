// Stand-in for Tencent TUIKit (not served here): the app's chat quota, copied in from its server by the chat screen.
package com.tencent.qcloud.tim.uikit.modules.chat.base;

public class ChatManagerKit {
    public static Integer isSend;
    public static int remainingNum = -1;
    public static long sessionTime;
    /** Messages received from the peer in the open chat. */
    public static int sessionCount;
}
