/*
 * Splash screen that navigates to the login destination as soon as its events are set up, while
 * the video view in its layout plays between onResume and onStop.
 */
package com.quarolix.www.com.ui.fragment

import android.widget.ImageView
import android.widget.VideoView
import androidx.navigation.Navigation
import com.quarolix.base.mv.base.BaseFragment
import com.quarolix.www.com.R

class SplashFragment : BaseFragment() {
    override fun initEvent() {
        toLogin()
    }
    private fun toLogin() {
        requireView().findViewById<ImageView>(R.id.imgSplash).also {
            // The nav controller is found from the splash image, so that view must be attached
            // under a navigation host.
            Navigation.findNavController(it).navigate(R.id.loginFragment)
        }
    }
    override fun onResume() {
        super.onResume()
        requireView().findViewById<VideoView>(R.id.videoView).start()
    }
    override fun onStop() {
        super.onStop()
        requireView().findViewById<VideoView>(R.id.videoView).stopPlayback()
    }
    override fun getLayout(): Int {
        return R.layout.app_fragment_splash
    }
}
