/*
 * Wires up the home screen: a three-page tab pager with a toolbar and view controls, and a tip
 * label that animates in a loop. mainInitEvent builds the pages and attaches listeners that share
 * its local state: the page list, the press-time stamp and the view-type counter. It also decides
 * when the guide dialog may open, either at once or when a bus event arrives. startTipsAni shows a
 * random menu title with one of nine random entrance effects. It then calls itself again ten
 * seconds after each run ends or is dismissed, so the loop keeps going as long as the label keeps
 * receiving callbacks.
 */
package com.quarolix.home.ui.helper

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.util.TypedValue
import android.view.View
import android.view.animation.BounceInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.SPUtils
import com.quarolix.base.bean.home.Alert
import com.quarolix.base.bean.home.VideoTips
import com.quarolix.base.bean.order.ThemeItem
import com.quarolix.base.bean.order.ThemeList
import com.quarolix.base.bus.LiveDataBus
import com.quarolix.base.immersion.ImmersionUtil
import com.quarolix.base.mv.base.BaseFragment
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.roomdata.XDatabase
import com.quarolix.base.skin.SkinManager
import com.quarolix.base.ui.listener.TabDoubleClickSelectedListener
import com.quarolix.base.utils.JumpUtil
import com.quarolix.base.widget.dathtablayout.DachshundTabLayout2
import com.quarolix.home.R
import com.quarolix.home.ui.dialog.GuideDialog
import com.quarolix.home.ui.fragment.HomeSubFragment
import com.quarolix.home.viewmodel.HomeViewModel

/**
 * Stateless holder for the two entry points; all state lives in locals captured by listener
 * lambdas and in the tip view's tag.
 */
object HomeHelper {

    /**
     * Must run once the fragment's view exists, since every control is looked up from mView and
     * each listener captures the shared locals declared below.
     */
    @JvmStatic
    fun mainInitEvent(
        mActivity: Activity?,
        fragment: BaseFragment,
        mView: View,
        mViewModel: HomeViewModel?,
        isTourists: Boolean) {

        val tbMain = mView.findViewById<View>(R.id.toolbar)
        val btnSwitch = mView.findViewById<ImageButton>(R.id.btnSwitch)
        val btnFilter = mView.findViewById<ImageButton>(R.id.btnFilter)
        val viewPager = mView.findViewById<ViewPager2>(R.id.viewPager)
        val tb = mView.findViewById<DachshundTabLayout2>(R.id.tabLayout)
        // Page instances are kept here in the same order as titles, so a tab or pager index maps
        // straight to its fragment for scrollToTop.
        val fragments: ArrayList<HomeSubFragment> = arrayListOf()

        // Counter for the view-type toggle; the value posted is taken before the increment, so
        // clicks post 1, 2, 3 and so on.
        var pos = 1
        ImmersionUtil.setPaddingSmart(mActivity, tbMain)
        val titles = arrayOf("推荐", "热门", "新人")
        titles.forEach {
            fragments.add(HomeSubFragment.newInstance(it, isTourists))
        }
        // createFragment returns the instance already built for that position rather than a new
        // one, so fragments[position] and the shown page are the same object.
        viewPager.adapter = object : FragmentStateAdapter(fragment) {
            override fun getItemCount(): Int = fragments.size
            override fun createFragment(position: Int): Fragment = fragments[position]
        }

        tb.setupWithViewPager(viewPager, titles)
        tb.setSelectedTabIndicatorColor(
            SkinManager.getInstance()
                .getColor(R.color.colorAccent)
        )
        // A press counts as a double press when it lands within 500 ms of the stored time. The
        // stored time only moves on presses outside that window, so after presses at 0, 300 and
        // 450 ms the last two both scroll the current page to the top.
        var lastPressTime = 0L
        tbMain.setOnClickListener {
            val nowPressTime = System.currentTimeMillis()
            if (nowPressTime - lastPressTime > 500) {
                lastPressTime = nowPressTime
            } else {
                fragments[viewPager.currentItem].scrollToTop()
            }
        }
        // Handed the tab index of a repeated selection, which indexes fragments directly because
        // tabs and pages share order.
        tb.addOnTabSelectedListener(TabDoubleClickSelectedListener {
            fragments[it].scrollToTop()
        })
        btnSwitch.setOnClickListener {
            // Example: the first click posts 1 and leaves pos at 2, which is even, so the small
            // icon is set. The next click posts 2, leaves pos at 3 and sets the large icon.
            mViewModel?.viewType?.value = pos++
            if (pos % 2 != 0)
                btnSwitch.setImageDrawable(
                    SkinManager.getInstance().getDrawableOrMipMap(R.drawable.home_main_ic_view_switch_large)
                )
            else
                btnSwitch.setImageDrawable(
                    SkinManager.getInstance().getDrawableOrMipMap(R.drawable.home_main_ic_view_switch_small)
                )
        }
        btnFilter.setOnClickListener {
            // The current filter value may be null when there is no view model or no filter has
            // been set yet.
            JumpUtil.jumpFilterActivity(fragment, mViewModel?.filter?.value, true)
        }
        // With three pages, a limit of 2 keeps every page alive from any position, so all three
        // fragments stay attached.
        viewPager.offscreenPageLimit = 2

        // Only the first tab gets this enlarged, bold custom view; the other tabs keep the default
        // layout.
        tb.getTabAt(0)?.let {
            val textView = TextView(mActivity)//这里示例当选中时状态改变字体样式，可以根据设计调整
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21F)
            textView.setTextColor(
                SkinManager.getInstance()
                    .getColorStateList(com.quarolix.home.R.color.base_tab_text_color)
            )
            textView.text = it.text
            textView.paint.isFakeBoldText = true
            it.customView = textView
        }

        // If the "guideMain" flag is already stored, the alert is fetched at once, but only for
        // non-tourist users with a view model. Otherwise the fetch waits for a "getAlertAsync" bus
        // event, and that path does not check isTourists.
        if (SPUtils.getInstance("base").getBoolean("guideMain", false)) {
            if (!isTourists && mViewModel != null) {
                mViewModel.getAlertAsync(
                    CallBack.Builder<Alert>({
                        // The dialog needs childFragmentManager, so it is skipped if the fragment
                        // has been detached before the callback runs; an empty alert list opens
                        // nothing.
                        if (it.list.isNotEmpty() && fragment.isAdded) {
                            GuideDialog.newInstance(it)
                                .show(fragment.childFragmentManager)
                        }
                    }))
            }
        } else {
            LiveDataBus.get("getAlertAsync").observe(fragment, {
                mViewModel?.getAlertAsync(
                    CallBack.Builder<Alert>({
                        if (it.list.isNotEmpty() && fragment.isAdded) {
                            GuideDialog.newInstance(it)
                                .show(fragment.childFragmentManager)
                        }
                    }))
            })
        }

        //女性用户默认切换显示样式
        if (XDatabase.getAppDataBase(mActivity)?.userDao()?.one()?.sex == 2) {
            // Runs the same click handler as a user tap, so viewType becomes 1 and the icon
            // switches before any user input.
            btnSwitch.performClick()
        }
        // Each "refresh" event reloads themes when the stored sex is 1, or else posts an empty
        // ThemeList. Either way it then smooth-scrolls the pager back to the first page.
        LiveDataBus.get("refresh").observe(fragment, {
            if (XDatabase.getAppDataBase()?.userDao()?.one()?.sex == 1) {
                mViewModel?.getThemeList_2()
            } else {
                mViewModel?.themeList?.value = ThemeList(0, 0.0, arrayListOf<ThemeItem>())
            }
            viewPager.setCurrentItem(0, true)
        })


    }

    /**
     * videoMenu must be non-empty, because picking a random index from an empty range throws. Each
     * call replaces the label's click listener and its stored animator.
     */
    @JvmStatic
    fun startTipsAni(
        anchor: View,
        view: TextView?,
        recyclerView: RecyclerView?,
        videoMenu: java.util.ArrayList<VideoTips.VideoMenu>) {

        if (recyclerView != null && recyclerView.layoutManager is LinearLayoutManager) {
            val linearLayoutManager: LinearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
            // The label is only made visible when the list sits at its very start, meaning the
            // first item is visible and it cannot scroll further left. When this check fails, the
            // title and animation are still set up; only this visibility change depends on it.
            if (linearLayoutManager.findFirstVisibleItemPosition() == 0 &&
                !recyclerView.canScrollHorizontally(-1)) {
                //男性才提示
                if (XDatabase.getAppDataBase()?.userDao()?.one()?.sex == 1) {
                    view?.visibility = View.VISIBLE
                }
            }
            val range = 0 until videoMenu.size
            val index = range.random()
            view?.text = videoMenu[index].title
            view?.setOnClickListener {
                // The tag holds the entrance animator stored by the previous setup, so a tap
                // freezes it before shrinking the label.
                if (view.tag is Animator) {
                    (view.tag as Animator).pause()
                }
                // A pivot at the left edge and the view's height makes the scale collapse toward
                // the bottom-left corner.
                view.pivotX = 0F
                view.pivotY = view.height.toFloat()
                val holder = PropertyValuesHolder.ofFloat("scaleX", 1f, 0f)
                val holder2 = PropertyValuesHolder.ofFloat("scaleY", 1f, 0f)
                val animator = ObjectAnimator.ofPropertyValuesHolder(view, holder, holder2).apply {
                    duration = 1000
                    repeatCount = 0
                }
                animator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {

                    }

                    // Scale is reset to 1 because the view object is reused, and the next entrance
                    // would otherwise start from a collapsed size. The loop then restarts after
                    // ten seconds.
                    override fun onAnimationEnd(animation: Animator) {
                        view.visibility = View.GONE
                        view.scaleX = 1f
                        view.scaleY = 1f
                        view.postDelayed({
                            startTipsAni(anchor, view, recyclerView, videoMenu)
                        }, 10000)
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationRepeat(animation: Animator) {
                        animation.addListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {
                            }

                            override fun onAnimationEnd(animation: Animator) {
                                view.visibility = View.GONE
                                view.postDelayed({
                                    startTipsAni(anchor, view, recyclerView, videoMenu)
                                }, 10000)
                            }

                            override fun onAnimationCancel(animation: Animator) {
                            }

                            override fun onAnimationRepeat(animation: Animator) {
                            }
                        })
                    }
                })
                animator.start()
            }
            // Posting defers the setup until after layout, so view.height is measured before it is
            // used as the pivot.
            view?.post {
                // (0..8) is inclusive, giving nine cases. Cases 0 to 5 grow the label from the
                // bottom-left corner on both axes or on one. Cases 6 and 7 slide it in, up from
                // 100 px below or in from 1000 px to the right. Case 8 fades it out and back in.
                val animator: ObjectAnimator = when ((0..8).random()) {
                    0 -> {
                        view.pivotX = 0F
                        view.pivotY = view.height.toFloat()
                        val holder = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f)
                        val holder2 = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f)
                        ObjectAnimator.ofPropertyValuesHolder(view, holder, holder2).apply {
                            duration = 2000
                            interpolator = BounceInterpolator()
                            // A repeatCount of 1 plays the effect twice, so these runs take 4000
                            // ms in total and the fade takes 2000 ms.
                            repeatCount = 1
                        }
                    }
                    1 -> {
                        view.pivotX = 0F
                        view.pivotY = view.height.toFloat()
                        val holder = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f)
                        val holder2 = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f)
                        ObjectAnimator.ofPropertyValuesHolder(view, holder, holder2).apply {
                            duration = 2000
                            interpolator = OvershootInterpolator(.2f)
                            repeatCount = 1
                        }
                    }
                    2 -> {
                        view.pivotX = 0F
                        view.pivotY = view.height.toFloat()
                        val holder = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f)
                        ObjectAnimator.ofPropertyValuesHolder(view, holder).apply {
                            duration = 2000
                            interpolator = BounceInterpolator()
                            repeatCount = 1
                        }
                    }
                    3 -> {
                        view.pivotX = 0F
                        view.pivotY = view.height.toFloat()
                        val holder = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f)
                        ObjectAnimator.ofPropertyValuesHolder(view, holder).apply {
                            duration = 2000
                            interpolator = OvershootInterpolator(.2f)
                            repeatCount = 1
                        }
                    }
                    4 -> {
                        view.pivotX = 0F
                        view.pivotY = view.height.toFloat()
                        val holder = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f)
                        ObjectAnimator.ofPropertyValuesHolder(view, holder).apply {
                            duration = 2000
                            interpolator = BounceInterpolator()
                            repeatCount = 1
                        }
                    }
                    5 -> {
                        view.pivotX = 0F
                        view.pivotY = view.height.toFloat()
                        val holder = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f)
                        ObjectAnimator.ofPropertyValuesHolder(view, holder).apply {
                            duration = 2000
                            interpolator = OvershootInterpolator(.2f)
                            repeatCount = 1
                        }
                    }
                    6 -> {
                        val holder = PropertyValuesHolder.ofFloat("translationY", 100f, 0f)
                        ObjectAnimator.ofPropertyValuesHolder(view, holder).apply {
                            duration = 2000
                            interpolator = LinearInterpolator()
                            repeatCount = 1
                        }
                    }
                    7 -> {
                        val holder = PropertyValuesHolder.ofFloat("translationX", 1000f, 0f)
                        ObjectAnimator.ofPropertyValuesHolder(view, holder).apply {
                            duration = 2000
                            interpolator = LinearInterpolator()
                            repeatCount = 1
                        }
                    }
                    else -> ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0f, 1.0f).apply {
                        duration = 1000
                        repeatCount = 1
                    }
                }
                animator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    // The follow-up listeners are attached at the first repeat, not beforehand.
                    // The end listener waits ten seconds, hides the label and restarts the cycle
                    // with a new random title and effect.
                    override fun onAnimationRepeat(animation: Animator) {
                        animation.addListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {
                                view.visibility = View.VISIBLE
                            }

                            override fun onAnimationEnd(animation: Animator) {
                            }

                            override fun onAnimationCancel(animation: Animator) {
                            }

                            override fun onAnimationRepeat(animation: Animator) {
                            }
                        })
                        animation.addListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {
                            }

                            override fun onAnimationEnd(animation: Animator) {
                                view.postDelayed({
                                    view.visibility = View.GONE
                                    startTipsAni(anchor, view, recyclerView, videoMenu)
                                }, 10000)
                            }

                            override fun onAnimationCancel(animation: Animator) {
                            }

                            override fun onAnimationRepeat(animation: Animator) {
                            }
                        })
                    }
                })
                animator.start()
                // Stored so that a later tap on the label can pause this entrance animation.
                view.tag = animator
            }
        }

    }
}
