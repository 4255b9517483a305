package com.quarolix.trtc.adapter.feature

/** Whether this room is linked to another room (cross-room call). */
class PkConfig {
    private var connected = false

    fun isConnected() = connected

    fun setConnected(connected: Boolean) {
        this.connected = connected
    }

    fun reset() {
        connected = false
    }
}
