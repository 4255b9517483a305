package com.quarolix.www.com.ui.tourists

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.FragmentUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.quarolix.base.bus.LiveDataBus
import com.quarolix.base.mv.base.BaseActivity
import com.quarolix.www.com.R

/**
 * Guest mode, opened from the login screen: the guest home, find and "me" pages; the middle item opens the guest
 * order list. Each of them asks to log in for any action, and going to log in ("finishTourists") closes this.
 */
class TouristsActivity : BaseActivity() {
    private val fragments = arrayListOf<Fragment>(TouristsHomeFragment(), TouristsFindFragment(), TouristsUserFragment())
    private val pages = listOf(R.id.navigation_home, R.id.navigation_find, R.id.navigation_user)

    override fun getLayout(): Int = R.layout.app_activity_tourists

    override fun initEventAndData() {
        FragmentUtils.add(supportFragmentManager, fragments, R.id.nav_main_fragment, 0)
        findViewById<BottomNavigationView>(R.id.navView).setOnNavigationItemSelectedListener { item ->
            if (item.itemId == R.id.navigation_null) TouristsOrderActivity.start(this)
            else FragmentUtils.showHide(pages.indexOf(item.itemId), fragments)
            item.itemId != R.id.navigation_null
        }
        LiveDataBus.get("finishTourists").observe(this, Observer { finish() })
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, TouristsActivity::class.java))
        }
    }
}
