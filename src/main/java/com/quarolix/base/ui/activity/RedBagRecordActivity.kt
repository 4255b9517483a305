/*
 * Shows the user's RedBag records in two tabs, with each tab a RedBagRecordFragment page inside a
 * ViewPager2. onCreate sets immersion before super.onCreate, then pads and wires the toolbar.
 * initEventAndData builds the pager and binds the tab layout to it with two titles, coloured from
 * the current skin's accent.
 */
package com.quarolix.base.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.Toolbar
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.blankj.utilcode.util.BarUtils
import com.quarolix.base.R
import com.quarolix.base.immersion.ImmersionUtil
import com.quarolix.base.mv.mvvm.MvvmActivity
import com.quarolix.base.skin.SkinManager
import com.quarolix.base.ui.fragment.RedBagRecordFragment
import com.quarolix.base.ui.vm.SendReadBagViewModel
import com.quarolix.base.widget.dathtablayout.DachshundTabLayout2

class RedBagRecordActivity : MvvmActivity<SendReadBagViewModel>() {

    companion object {

        @JvmStatic
        fun start(context: Context?) {
            context?.let {
                val intent = Intent(it, RedBagRecordActivity::class.java)
                it.startActivity(intent)
            }
        }
    }

    override fun getLayout() = R.layout.base_activity_redbag_record

    /**
     * Immersion is applied before super.onCreate; the toolbar padding and click listener are set
     * after it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        ImmersionUtil.setImmersion(this)
        super.onCreate(savedInstanceState)
        ImmersionUtil.setPaddingSmart(this, findViewById(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            // Closes directly with finish() rather than going through onBackPressed.
            finish()
        }
    }

    override fun initEventAndData() = initViewPager()

    private fun initViewPager() {
        // The status bar and the tab indicator both use the skin's colorAccent, so they match the
        // current theme.
        BarUtils.setStatusBarColor(this, SkinManager.getInstance().getColor(R.color.colorAccent))
        findViewById<ViewPager2>(R.id.viewPager)?.run {
            adapter = object : FragmentStateAdapter(this@RedBagRecordActivity) {
                // Positions are shifted by one, so tab 0 asks for record type 1 and tab 1 for type
                // 2, in the same order as the titles below.
                override fun createFragment(position: Int) = RedBagRecordFragment.newInstance(recordType = position + 1)
                // Must stay equal to the length of the titles array passed to setupWithViewPager,
                // or tabs and pages will not line up.
                override fun getItemCount() = 2
            }
        }
        // 设置tab指示器颜色
        findViewById<DachshundTabLayout2>(R.id.tabLayout)?.setSelectedTabIndicatorColor(
            SkinManager.getInstance().getColor(R.color.colorAccent)
        )
        //进行适配
        findViewById<DachshundTabLayout2>(R.id.tabLayout)?.setupWithViewPager(
            findViewById(R.id.viewPager),
            arrayOf("我收到的", "我发出的")
        )

    }

    override fun getViewModelClass() = SendReadBagViewModel::class.java
}
