/*
 * Hosts two red-packet sending pages in a ViewPager2 under a tab bar, themed with the skin's
 * accent color for the status bar and tab indicator. onCreate styles the window and sets the
 * toolbar's back action. initEventAndData then builds the pager and its tabs and adds a link to
 * the records screen.
 */
package com.quarolix.user.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.blankj.utilcode.util.BarUtils
import com.quarolix.base.immersion.ImmersionUtil
import com.quarolix.base.mv.base.BaseActivity
import com.quarolix.base.skin.SkinManager
import com.quarolix.base.skin.utils.StatusBarUtils
import com.quarolix.base.ui.activity.RedBagRecordActivity
import com.quarolix.base.widget.dathtablayout.DachshundTabLayout2
import com.quarolix.user.R
import com.quarolix.user.ui.fragment.SendRedBagFragment1
import com.quarolix.user.ui.fragment.SendRedBagFragment2

class SendRedBagActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, SendRedBagActivity::class.java))
        }
    }

    override fun getLayout() = R.layout.user_activity_send_redbag

    override fun onCreate(savedInstanceState: Bundle?) {
        // Immersion setup runs before super.onCreate, while the status bar colors and the toolbar
        // lookup come after it.
        ImmersionUtil.setImmersion(this)
        super.onCreate(savedInstanceState)
        BarUtils.setStatusBarColor(this, SkinManager.getInstance().getColor(R.color.colorAccent))
        StatusBarUtils.forStatusBar(this, SkinManager.getInstance().getColor(R.color.colorAccent))
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
    }

    override fun initEventAndData() {
        initViewPager()
    }

    private fun initViewPager() {
        // The record button opens RedBagRecordActivity from the tapped view's context.
        findViewById<TextView>(R.id.btn_record).setOnClickListener { RedBagRecordActivity.start(it.context) }

        findViewById<ViewPager2>(R.id.viewPager)?.adapter =
            object : FragmentStateAdapter(this@SendRedBagActivity) {
                // Fixed two pages; createFragment maps position 1 to SendRedBagFragment2 and any
                // other position, here just 0, to SendRedBagFragment1.
                override fun getItemCount() = 2

                override fun createFragment(position: Int) =
                    when (position) {
                        1 -> SendRedBagFragment2.newInstance()
                        else -> SendRedBagFragment1.newInstance()
                    }
            }
        findViewById<DachshundTabLayout2>(R.id.tabLayout)?.apply {
            // The tab indicator takes the current skin's accent color, the same one used for the
            // status bar.
            setSelectedTabIndicatorColor(
                SkinManager.getInstance().getColor(R.color.colorAccent)
            )
        }
        // Titles are bound by index, so "普通红包" labels page 0 and "口令红包" page 1; the array order
        // must stay in step with createFragment.
        findViewById<DachshundTabLayout2>(R.id.tabLayout)?.setupWithViewPager(
            findViewById<ViewPager2>(R.id.viewPager),
            arrayOf("普通红包", "口令红包")
        )
    }

}
