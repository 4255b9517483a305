package com.quarolix.message.widget.jiguang.camera

import android.app.Application
import android.media.MediaPlayer
import android.util.Log
import android.view.Surface

/**
 * Plays a recorded video in a loop on a surface.
 */
class MediaPlayerManager private constructor() {
    companion object {
        private val instance = MediaPlayerManager()

        fun getInstance(application: Application) = instance
    }

    private var player: MediaPlayer? = null

    fun playMedia(surface: Surface, path: String?) {
        stopMedia()
        if (path == null) return
        var mp: MediaPlayer? = null
        try {
            mp = MediaPlayer()
            player = mp.apply {
                setDataSource(path)
                setSurface(surface)
                isLooping = true
                setOnPreparedListener { it.start() }
                prepareAsync()
            }
        } catch (e: Exception) {
            mp?.release()
            Log.e("MediaPlayerManager", "Unable to play media", e)
        }
    }

    fun stopMedia() {
        player?.release()
        player = null
    }
}
