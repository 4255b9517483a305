/*
 * Hosts the main navigation graph, opens the login destination when launched with a true
 * startLogin extra, and on the splash or login destination turns back into a press-twice gesture
 * that sends the task to the background instead of finishing it.
 */
package com.quarolix.www.com.ui

import android.widget.FrameLayout
import androidx.navigation.Navigation
import com.blankj.utilcode.util.ToastUtils
import com.quarolix.base.mv.base.BaseActivity
import com.quarolix.www.com.R

class SplashActivity : BaseActivity() {
    override fun getLayout() = R.layout.app_activity_splash
    override fun initEventAndData() {
        // A missing extra reads as false, so a normal launch leaves navigation untouched.
        if (intent.getBooleanExtra("startLogin", false))
            Navigation.findNavController(this, R.id.nav_main_fragment)
                .navigate(R.id.loginFragment)
    }

    override fun onSupportNavigateUp(): Boolean = Navigation.findNavController(this, R.id.nav_main_fragment).navigateUp()
    override fun onBackPressed() {
        val currentDestination = Navigation.findNavController(this, R.id.nav_main_fragment).currentDestination?.id
        if (currentDestination == R.id.splashFragment || currentDestination == R.id.loginFragment) {
            val root = findViewById<FrameLayout>(R.id.root)
            // Tag 1 marks a pending "press again to exit" window of one second
            if (root.tag != 1) {
                root.tag = 1
                findViewById<FrameLayout>(R.id.root).postDelayed({ findViewById<FrameLayout>(R.id.root).tag = 2 }, 1000L); ToastUtils.showShort("再按就退出了"); return
            } else {
                // Passing !isTaskRoot lets moveTaskToBack work whether or not this activity is the
                // task root.
                root.tag = 2; moveTaskToBack(!isTaskRoot); return
            }
        }
        super.onBackPressed()
    }
}
