/*
 * Hosts the verification flow in a navigation host and picks the first screen and toolbar title
 * from the jumpTo extra. Toolbar back is handled so that the last step of the real-person flow
 * returns to the start.
 */
package com.quarolix.user.ui.activity

import android.content.Context
import android.content.Intent
import androidx.navigation.Navigation
import com.quarolix.base.mv.base.BaseActivity
import com.quarolix.user.R
import kotlinx.android.synthetic.main.user_activity_prove.*

class ProveActivity : BaseActivity() {

    companion object {
        /**
         * Does nothing and returns null when context is null; the default jumpTo of -1 opens the
         * plain certification-center screen.
         */
        fun start(context: Context?, jumpTo: Int = -1) =
            context?.run {
                val intent = Intent(context, ProveActivity::class.java)
                intent.putExtra("jumpTo", jumpTo)
                context.startActivity(intent)
            }
    }

    override fun getLayout(): Int = R.layout.user_activity_prove

    override fun initEventAndData() {
        val navController = Navigation.findNavController(this, R.id.nav_prove_fragment)
        toolbar.setNavigationOnClickListener {
            // From step 3 of real-person verification, three navigateUp calls pop back past the
            // earlier steps instead of returning one screen.
            if (navController.currentDestination?.id == R.id.realProveStep3Fragment) {
                navController.navigateUp()
                navController.navigateUp()
                navController.navigateUp()
            } else onBackPressed()
        }
        // 0 opens real-person step 1, and 1 to 3 open goddess steps 1, 2 and 4; any other value
        // navigates nowhere and only sets the certification-center title.
        when (intent.getIntExtra("jumpTo", -1)) {
            0 -> {
                toolbar.title = "真人认证"
                navController.navigate(R.id.realProveStep1Fragment)
            }
            1 -> {
                toolbar.title = "女神认证"
                navController.navigate(R.id.goddessProveStep1Fragment)
            }
            2 -> {
                toolbar.title = "女神认证"
                navController.navigate(R.id.goddessProveStep2Fragment)
            }
            3 -> {
                toolbar.title = "女神认证"
                navController.navigate(R.id.goddessProveStep4Fragment)
            }
            else -> {
                toolbar.title = "认证中心"
            }
        }

    }

    override fun onSupportNavigateUp(): Boolean {
       return Navigation.findNavController(this, R.id.nav_prove_fragment).navigateUp()
    }

}
