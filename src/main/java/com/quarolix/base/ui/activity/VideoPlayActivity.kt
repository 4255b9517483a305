/*
 * Plays one video whose path comes from the "path" extra set by start(), using a MyJzvdStd player.
 * initEventAndData reads the path and sets up the player. Every onResume calls startVideo, and
 * every onPause releases all Jzvd videos, so each return to the screen starts playback again.
 */
package com.quarolix.base.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View

import cn.jzvd.Jzvd

import com.blankj.utilcode.util.LogUtils
import com.quarolix.base.R
import com.quarolix.base.mv.base.BaseActivity
import com.quarolix.base.widget.player.MyJzvdStd

class VideoPlayActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context, path: String) {

            val intent = Intent(context, VideoPlayActivity::class.java)
            intent.putExtra("path", path)
            context.startActivity(intent)
        }
    }

    private var path: String? = null

    override fun getLayout(): Int = R.layout.base_activity_video_play

    override fun initEventAndData() {
        path = intent.getStringExtra("path")
        initVideo()
    }

    private fun initVideo() {
        LogUtils.eTag("VideoPlay", path)

        // setUp runs only for a non-null path, but the back button below is shown in either case.
        path?.let {
            findViewById<MyJzvdStd>(R.id.videoPlayer).setUp(it, "1")
        }
        findViewById<MyJzvdStd>(R.id.videoPlayer).showBackButton = true
        findViewById<MyJzvdStd>(R.id.videoPlayer).backButton.visibility = View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        findViewById<MyJzvdStd>(R.id.videoPlayer).startVideo()
    }

    override fun onBackPressed() {
        try {
            // A true result means the player consumed the press itself, for example by leaving its
            // own full-screen mode, so the activity stays open.
            if (Jzvd.backPress()) {
                return
            }
        } catch (e: Exception) {
        }
        // super.onBackPressed is called when Jzvd.backPress does not handle the press or throws.
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // Releases every Jzvd player, not just this one, whenever the screen is paused.
        Jzvd.releaseAllVideos()
    }
}
