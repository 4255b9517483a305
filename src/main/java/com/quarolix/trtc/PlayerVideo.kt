package com.quarolix.trtc

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.view.Surface
import android.view.TextureView

/** Plays the peer's intro video, looped, on the call screen's local view while it rings. */
class PlayerVideo(private val context: Context) {
    val mediaPlayer = VodMediaPlayer()

    /** Blocking (prepare), so it is called off the main thread. */
    fun play(url: String) {
        try {
            mediaPlayer.setDataSource(context, Uri.parse(url))
            mediaPlayer.isLooping = true
            mediaPlayer.prepare()
            mediaPlayer.start()
        } catch (e: Exception) {
            // released meanwhile, or the video can't be read: nothing is shown
        }
    }

    /** A MediaPlayer that draws on a TextureView and may be stopped and released in any state. */
    class VodMediaPlayer : MediaPlayer() {
        @Volatile
        private var released = false
        private var surface: Surface? = null

        fun setVideoTextureView(view: TextureView?) {
            if (!released) {
                val old = surface
                surface = view?.surfaceTexture?.let { Surface(it) }
                setSurface(surface)
                old?.release()
            }
        }

        override fun stop() {
            if (!released) try {
                super.stop()
            } catch (e: IllegalStateException) {
            }
        }

        override fun release() {
            released = true
            super.release()
            surface?.release()
            surface = null
        }
    }
}
