/*
 * Keeps app-wide values in one object: system-message type keys, service account ids, push-channel
 * ids and business ids, and a few display values. Most are compile-time constants. system_Service
 * and sensitiveWords are vars, so every reader sees whatever value was last assigned.
 */
package com.quarolix.base

object Constans {

    //系统消息
    const val System_System = "xitong";
    const val System_Visitors = "access";
    const val System_Guanzhu = "guanzhu";
    const val System_Dianzan = "dianzan";
    const val System_Pinglun = "pinglun";
    const val System_Shouyi = "shouyi";
    const val System_Dingdan = "dingdan";

    /**
     * A var holding an array, so callers can replace the whole array or change single elements,
     * and all readers share that change.
     */
    var system_Service = arrayOf("kefu","kefu2","kefu3");

    var sensitiveWords = "";

    const val Tencent_AppID = 0;

    const val buyVip = "/attachment/x8.png";
    const val maxSize = 24f;

    const val GOOGLE_FCM_PUSH_BUZID = 9768L

    //小米推送
    const val XM_PUSH_APPID = "YOUR_XM_PUSH_APPID"
    const val XM_PUSH_APPKEY = "YOUR_XM_PUSH_APPKEY"
    const val XM_PUSH_BUZID = 13805L

    //华为推送
    const val HW_PUSH_APPID = "YOUR_HW_PUSH_APPID"
    const val HW_PUSH_BUZID = 13806L

    //魅族推送
    const val MZ_PUSH_APPID = "YOUR_MZ_PUSH_APPID"
    const val MZ_PUSH_APPKEY = "YOUR_MZ_PUSH_APPKEY"
    const val MZ_PUSH_BUZID = 13807L

    //oppo推送
    const val OPPO_PUSH_APPKEY = "YOUR_OPPO_PUSH_APPKEY"
    const val OPPO_PUSH_AppSecret = "YOUR_OPPO_PUSH_APPSECRET"
    const val OPPO_PUSH_APPID = "YOUR_OPPO_PUSH_APPID"
    const val OPPO_PUSH_BUZID = 13809L

    //Vivo推送
    const val VIVO_PUSH_BUZID = 13808L
}
