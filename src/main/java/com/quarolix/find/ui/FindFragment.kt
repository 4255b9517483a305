/*
 * Shows the find screen as a ViewPager2 of FindSubFragment pages with matching tabs. The number of
 * tabs depends on the stored user's sex value. initEvent builds the pager and wires the handlers:
 * toolbar double taps and tab double clicks scroll the current page to the top, and two buttons
 * open other screens for a result. A "refresh" bus event rebuilds the pages and shows the first
 * one. onActivityResult either stores a returned filter in the view model or reloads every page.
 * The fragments list is shared by all of these: initViewPager refills it, and the handlers look up
 * a page by its pager position.
 */
package com.quarolix.find.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.TypedValue
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.quarolix.base.aop.hook.HookViewClickUtil
import com.quarolix.base.bus.LiveDataBus
import com.quarolix.base.immersion.ImmersionUtil
import com.quarolix.base.mv.mvvm.MvvmFragment
import com.quarolix.base.roomdata.XDatabase
import com.quarolix.base.skin.SkinManager
import com.quarolix.base.ui.listener.TabDoubleClickSelectedListener
import com.quarolix.base.utils.JumpUtil
import com.quarolix.find.R
import com.quarolix.find.ui.activity.ReleaseFindActivity
import com.quarolix.find.ui.fragment.FindSubFragment
import com.quarolix.find.viewmodel.FindViewModel
import kotlinx.android.synthetic.main.find_fragment_main.*

class FindFragment : MvvmFragment<FindViewModel>(){

  // Pages in tab order, so a pager position or tab index can be used directly as an index into
  // this list.
  private val fragments: ArrayList<FindSubFragment> = arrayListOf()

  override fun getViewModelClass(): Class<FindViewModel> {
    return FindViewModel::class.java
  }

  override fun getLayout(): Int {
    return R.layout.find_fragment_main
  }

  override fun initEvent() {
    ImmersionUtil.setPaddingSmart(mActivity as Context, toolbar)

    initViewPager()

    // The listener closure keeps this value between taps. It is only updated when a tap is not a
    // double tap. For example, taps at 1000 ms and then 1400 ms fall within 500 ms, so the second
    // one scrolls to the top.
    var lastPressTime: Long = 0
    toolbar.setOnClickListener {
      val time = System.currentTimeMillis()
      if(time - lastPressTime <= 500) {
        //双击
        fragments[viewPager.currentItem].scrollToTop()
      }else {
        lastPressTime = time
      }
    }

    tabLayout?.addOnTabSelectedListener(TabDoubleClickSelectedListener(doubleClick = {
      fragments[it].scrollToTop()
    }))

    btnReleaseFind.setOnClickListener {
      // onActivityResult checks for this same request code before reloading the pages.
      startActivityForResult(Intent(context, ReleaseFindActivity::class.java), 0x309)
    }
    btnFilter.setOnClickListener {
      JumpUtil.jumpFilterActivity(this, mViewModel?.filter?.value)
    }

    // Posting defers the hook to a later main-thread message instead of running it inside
    // initEvent.
    mActivity?.window?.decorView?.post {
      HookViewClickUtil.hookView(
        btnReleaseFind,
        btnFilter
      )
    }

    // Passing this fragment as the owner ties the subscription to the fragment's lifecycle.
    LiveDataBus.get("refresh").observe(this, Observer {
      initViewPager()
      viewPager.setCurrentItem(0, false)
    })
  }

  private fun initViewPager() {
    var sex: Int? = null
    // sex stays null when there is no database, dao or stored user.
    XDatabase.getAppDataBase(mActivity as Context)?.userDao()?.one()?.let {
      sex = it.sex
    }
    // A sex value of 1 gives two tabs with an accent-colored indicator. Any other value, including
    // null, gives one tab with a transparent indicator.
    val indexs = when(sex) {
      1 -> {
        tabLayout?.setSelectedTabIndicatorColor(SkinManager.getInstance().getColor(R.color.colorAccent))
        arrayOf(
          "广场",
          "关注"
        )
      }
      else -> {
        tabLayout?.setSelectedTabIndicatorColor(SkinManager.getInstance().getColor(R.color.transparent))
        arrayOf("广场")
      }
    }

    // The list is cleared first so pages from an earlier call are not kept.
    fragments.clear()
    indexs.forEach {
      fragments.add(FindSubFragment.newInstance(it))
    }

    // A new adapter is created on each call. It reads the fragments list, which must already be
    // filled.
    viewPager.adapter = object : FragmentStateAdapter(this) {
      override fun getItemCount(): Int {
        return fragments.size
      }

      override fun createFragment(position: Int): Fragment {
        return fragments[position]
      }
    }
    tabLayout?.setupWithViewPager(viewPager, indexs)

    //修改tabItem
    tabLayout?.post {
      tabLayout?.let {
        val tabCount = it.tabCount
        for (index in 0..tabCount) {
          it.getTabAt(index)?.customView = null
        }

        // Only the first tab gets a bold 21sp TextView built from its own title.
        val tab = it.getTabAt(0)
        tab?.let {
          val view = TextView(mActivity as Context)
          view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21f)
          view.setTextColor(SkinManager.getInstance().getColorStateList(R.color.base_tab_text_color))
          view.text = it.text
          view.paint.isFakeBoldText = true
          it.customView = view
        }
      }
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // A returned filter replaces the view model's filter value.
    if(resultCode == Activity.RESULT_OK && requestCode == 0x29a && data != null) {
      mViewModel?.filter?.value = data.getParcelableExtra("filter")
    }

    if(resultCode == Activity.RESULT_OK && requestCode == 0x309 && data != null) {
      val isRelease = data.getBooleanExtra("isRelease", false)
      // After a successful release, every page reloads its data.
      if(isRelease) {
        fragments.forEach {
          it.loadData()
        }
      }
    }
  }

}
