/*
 * When run, asks the fragment's view model for video tips and stores the result's sensitive words
 * globally. If the label does not exist yet, it builds a tips label, adds it to the app bar
 * layout, places it from the theme list's first child, and animates it with
 * HomeHelper.startTipsAni. A scroll listener, which replaces all others on the list, starts the
 * tips again while the list is at its left edge and hides it otherwise. The fragment's
 * videoTipsView field is the shared state: it keeps the label from being created twice, and
 * ThemeListObserver hides it when the list is empty.
 */
package com.quarolix.home.ui.fragment

import android.animation.Animator
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.quarolix.base.Constans
import com.quarolix.base.bean.home.VideoTips
import com.quarolix.base.net.http.CallBack
import com.quarolix.base.widget.refreshviewatviewpager.RecyclerViewAtViewPager
import com.quarolix.home.R
import com.quarolix.home.ui.helper.HomeHelper

internal class VideoTipsRunnable(private val fragment: HomeSubFragment) : Runnable {
    override fun run() {
        // Nothing is requested when mViewModel is null, and the lambda receives the VideoTips
        // result.
        fragment.mViewModel?.getVideoTipsAsync(CallBack.Builder<VideoTips>({ it ->
                Constans.sensitiveWords = it.SensitiveWords
                // The sensitive words are stored even if the fragment has lost its view, but in
                // that case no label is built.
                fragment.view?.findViewById<RecyclerViewAtViewPager>(R.id.recyclerView_theme)
                    ?.also { rc ->

                        rc.getChildAt(0)?.let { childAt ->
                            if (fragment.videoTipsView == null) {
                                // This is reached only when no label exists yet and the list
                                // already has a first child, so later runs only refresh the
                                // sensitive words.
                                var textView = TextView(fragment.mActivity)
                                // Padding and the margins below are in pixels, not dp.
                                textView.setPadding(8, 4, 12, 4)
                                textView.setTextColor(Color.WHITE)
                                textView.textSize = 10f
                                textView.setBackgroundResource(R.drawable.home_icon_tishi_di)

                                // The field is set before the label is added, so the scroll
                                // listener and ThemeListObserver see the same view.
                                fragment.videoTipsView = textView
                                fragment.view!!.findViewById<AppBarLayout>(R.id.appbar_Layout)?.apply {
                                    val params = ViewGroup.MarginLayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT
                                    )
                                    // The label starts at half the child's width and is raised by
                                    // the child's height less 10 px. For example, a 200×120 child
                                    // gives a left margin of 100 and a top margin of -110.
                                    params.setMargins(
                                        childAt.width / 2,
                                        -childAt.height + 10,
                                        0,
                                        0
                                    )

                                    this.addView(
                                        fragment.videoTipsView,
                                        params
                                    )
                                }


                                fragment.view!!.findViewById<RecyclerViewAtViewPager>(R.id.recyclerView_theme)
                                    .apply {
                                        // This removes every scroll listener on the list,
                                        // including any added elsewhere, before adding this one.
                                        this.clearOnScrollListeners()
                                        this.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                                            override fun onScrolled(
                                                rc: RecyclerView,
                                                dx: Int,
                                                dy: Int
                                            ) {
                                                super.onScrolled(rc, dx, dy)
                                                // the tips are shown only while the list is at its start
                                                if (!rc.canScrollHorizontally(-1)) {
                                                    // If the label's tag holds an Animator, it is paused
                                                    // before the animation is started again.
                                                    if (fragment.videoTipsView?.tag is Animator) {
                                                        (fragment.videoTipsView?.tag as Animator).pause()
                                                    }
                                                    // This runs on every scroll callback while the list
                                                    // is at its start, so it can fire many times in a
                                                    // row.
                                                    HomeHelper.startTipsAni(
                                                        childAt,
                                                        fragment.videoTipsView,
                                                        fragment.view!!
                                                            .findViewById<RecyclerViewAtViewPager>(R.id.recyclerView_theme),
                                                        it.videoMenu
                                                    )

                                                } else {
                                                    // Once the list scrolls away from its start, the
                                                    // label is hidden until it returns.
                                                    fragment.videoTipsView?.visibility =
                                                        View.GONE
                                                }
                                            }
                                        })
                                    }

                                // The first display happens right away, without waiting for a
                                // scroll.
                                HomeHelper.startTipsAni(
                                    childAt,
                                    fragment.videoTipsView, rc, it.videoMenu
                                )
                            }
                        }
                    }


            }))
    }
}
