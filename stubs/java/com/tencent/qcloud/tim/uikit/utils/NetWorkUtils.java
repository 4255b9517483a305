// Stand-in for Tencent TUIKit (not served here): network state; the in-memory IM is always reachable.
package com.tencent.qcloud.tim.uikit.utils;

public class NetWorkUtils {
    public static boolean sIMSDKConnected = true;
}
