package com.quarolix.base.thirdpush

/**
 * Keeps the vendor push token (set by a push receiver) for TIM's offline push. The IM stand-in
 * has no member that takes a push token, so setPushTokenToTIM keeps it here until one exists.
 */
class ThirdPushTokenMgr private constructor() {

    var thirdPushToken: String? = null

    fun setPushTokenToTIM() {
        if (thirdPushToken.isNullOrEmpty()) return
        // No IM member takes the token yet: it stays in thirdPushToken.
    }

    companion object {
        private val instance = ThirdPushTokenMgr()

        @JvmStatic
        fun getInstance() = instance
    }
}
