package com.quarolix.find.ui.player

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import com.quarolix.find.R

/**
 * Releases the playing video when its row is detached from the list (unless it is fullscreen).
 */
class FeedChildAttachStateChangeListener : RecyclerView.OnChildAttachStateChangeListener {
    override fun onChildViewAttachedToWindow(view: View) {}

    override fun onChildViewDetachedFromWindow(view: View) {
        val player = view.findViewById<Jzvd>(R.id.videoPlayer) ?: return
        val current = Jzvd.CURRENT_JZVD ?: return
        val url = current.jzDataSource?.currentUrl ?: return
        if (player.jzDataSource?.containsTheUrl(url) == true && current.screen != Jzvd.SCREEN_FULLSCREEN) {
            Jzvd.releaseAllVideos()
        }
    }
}
