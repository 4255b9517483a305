/*
 * Shows a join screen whose toolbar gets padding for the immersive status bar. The back arrow
 * closes the screen, and tapping the card opens ProveActivity.
 */
package com.quarolix.user.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.google.android.material.card.MaterialCardView
import com.quarolix.base.immersion.ImmersionUtil
import com.quarolix.base.mv.base.BaseActivity
import com.quarolix.user.R

class JoinUsActivity : BaseActivity() {

    override fun getLayout(): Int {
        return R.layout.user_activity_join_us
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        ImmersionUtil.setImmersion(this)
        super.onCreate(savedInstanceState)
        // This runs after super.onCreate because the toolbar must already be in the view hierarchy
        // for findViewById to return it.
        ImmersionUtil.setPaddingSmart(this, findViewById<Toolbar>(R.id.toolbar))
    }

    override fun initEventAndData() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            // finish() closes this screen directly rather than going through onBackPressed.
            finish()
        }
        findViewById<MaterialCardView>(R.id.cardView).setOnClickListener {
            ProveActivity.start(it.context, 0)
        }
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, JoinUsActivity::class.java)
            context.startActivity(intent)
        }
    }

}
