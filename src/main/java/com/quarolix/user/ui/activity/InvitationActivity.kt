/*
 * Hosts a navigation graph in nav_host_fragment under the app theme with immersion applied. The
 * toolbar's up action is delegated to that graph's controller.
 */
package com.quarolix.user.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.navigation.Navigation
import com.quarolix.base.immersion.ImmersionUtil
import com.quarolix.base.mv.base.BaseActivity
import com.quarolix.user.R

class InvitationActivity : BaseActivity() {

    override fun getLayout(): Int {
        return R.layout.user_activity_invitation
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // setTheme must take effect before any views are created, so it runs ahead of
        // super.onCreate.
        setTheme(R.style.AppTheme)
        ImmersionUtil.setImmersion(this)
        super.onCreate(savedInstanceState)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Pops the navigation back stack and returns whether anything was popped.
        return Navigation.findNavController(this, R.id.nav_host_fragment).navigateUp()
    }

    override fun initEventAndData() {

    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, InvitationActivity::class.java)
            context.startActivity(intent)
        }
    }


}
