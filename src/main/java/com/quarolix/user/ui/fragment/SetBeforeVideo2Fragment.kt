/*
 * Plays the user's stored introduction video with the JZMediaExo engine, and lets the next button
 * navigate back to the recording step. All JZ players are released whenever the fragment pauses.
 */
package com.quarolix.user.ui.fragment

import androidx.navigation.Navigation
import cn.jzvd.Jzvd
import com.quarolix.base.mv.base.BaseFragment
import com.quarolix.base.utils.UserUtil
import com.quarolix.base.utils.player.JZMediaExo
import com.quarolix.user.R
import kotlinx.android.synthetic.main.user_fragment_set_video2.*

/**
 * 视频介绍第二步：播放已上传的视频，可重新录制
 */
class SetBeforeVideo2Fragment : BaseFragment() {

    override fun getLayout() = R.layout.user_fragment_set_video2

    override fun initEvent() {
        videoPlayer.setUp(UserUtil.getBeforeVideo(), "", 0, JZMediaExo::class.java)
        btnNext.setOnClickListener {
            Navigation.findNavController(it).navigate(R.id.setBeforeVideo1Fragment)
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops playback so the video does not keep running after the page is left.
        Jzvd.releaseAllVideos()
    }
}
