package com.quarolix.trtc.adapter.remoteuser

/** The remote users whose video is shown in the current call. */
class RemoteUserConfigHelper private constructor() {
    private val users = LinkedHashSet<String>()

    fun add(userId: String) = users.add(userId)

    fun remove(userId: String) = users.remove(userId)

    fun getUsers(): List<String> = users.toList()

    fun clear() = users.clear()

    companion object {
        private val instance = RemoteUserConfigHelper()

        @JvmStatic
        fun getInstance() = instance
    }
}
