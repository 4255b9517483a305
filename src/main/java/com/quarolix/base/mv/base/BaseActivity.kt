/*
 * Base activity that sets up each screen in a fixed order and routes shared behaviour. onCreate
 * locks portrait, requests no title and picks the status bar mode from the night-mode bits. It
 * then sets the getLayout layout and calls onViewCreated, which runs initEventAndData once.
 * Fragments report themselves through onSelectedFragment, and onBackPressed asks the stored
 * fragment first. Each window focus gain checks the network and adds or removes a no-network
 * overlay on the content frame, and touches outside a focused EditText hide the keyboard.
 */
package com.quarolix.base.mv.base

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import com.blankj.utilcode.util.AdaptScreenUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.quarolix.base.R
import com.quarolix.base.skin.SkinBaseActivity
import com.quarolix.base.utils.DialogUtil

/**
 * <html lang="zh">
 * <head>
 * <meta charset="unicode"/>
 * </head>
 * <body>
 * <p>
 * BaseActivity
 * </p>
 * </body>
 * </html>
 */
abstract class BaseActivity : SkinBaseActivity(), BackHandleInterface {

    /**
     * 当前的显示的Fragment
     */
    private var baseFragment: BaseFragment? = null

    /**
     * 针对像素的分辨率做适配
     * 以1080像素宽度为基准
     */
    override fun getResources(): Resources {
        val resources = super.getResources()
        // Every resource lookup goes through this width adaptation based on 1080, including the
        // configuration read in onCreate.
        return AdaptScreenUtils.adaptWidth(resources, 1080)
    }

    /**
     * 屏幕方向
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //强制竖直方向
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // This is requested before setContentView below, as window features must be.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)

        // Only the night bits are kept. Light status bar mode is on unless night mode is YES, so
        // UNDEFINED counts as day.
        val nightModeFlags: Int = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        BarUtils.setStatusBarLightMode(this, nightModeFlags != Configuration.UI_MODE_NIGHT_YES)
        setContentView(getLayout())
        // This runs after the layout is set, so subclass code can find views. An override that
        // skips super never runs initEventAndData.
        onViewCreated()
    }

    override fun onSelectedFragment(backHandleFragment: BaseFragment) {
        // Each call replaces the previous fragment, so the fragment whose onStart ran last gets
        // the back presses.
        baseFragment = backHandleFragment
    }

    /**
     * 是否开始使用换肤
     * <p>
     * true   UI会显示成不同的效果
     */
    override fun openChangeSkin(): Boolean {
        return true
    }

    override fun onBackPressed() {
        if (baseFragment == null) {
            super.onBackPressed()
        } else {
            // If the fragment returns true, it has consumed the press; false falls back to the
            // default behaviour.
            if (!baseFragment!!.onBackPressed()) {
                super.onBackPressed()
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // This runs on every focus gain, such as returning from another activity or after a
            // dialog closes.
            onNetWork()
        }
    }

    /**
     * 设置无网布局
     */
    private fun onNetWork() {
        val root = this.window.decorView.findViewById<ViewGroup>(android.R.id.content)
        if (root != null) {
            val view = root.findViewById<View>(R.id.netBadLayout)
            if (!NetworkUtils.isConnected()) {
                // The id lookup above keeps a second overlay from being added while one is already
                // shown.
                if (view == null) {
                    val netBadLayout = View.inflate(this, R.layout.base_layout_network_bad, null)
                    netBadLayout.setOnClickListener { v: View ->
                        if (NetworkUtils.isConnected()) {
                            root.removeView(v)
                            // onResume is called directly so that subclass reload logic there runs
                            // again once the network is back.
                            onResume()
                        } else {
                            ToastUtils.showShort("请检查网络是否连接！")
                        }
                    }
                    // The overlay is added as the last child of the content frame, so it is drawn
                    // over the screen content.
                    root.addView(netBadLayout)
                }
                //等一秒钟，如果有网络，就从根布局中移除无网布局，否则不移除
                root.postDelayed({
                    // There is one recheck after 1000 ms. If still offline, the overlay stays
                    // until it is tapped or the window gains focus again.
                    try { //当Activity销毁的时候防止postDelayed 导致的findViewById  空问题
                        if (NetworkUtils.isConnected()) { //从根部局中找到无网布局并移除
                            root.removeView(root.findViewById(R.id.netBadLayout))
                            onResume()
                        }
                    } catch (e: Exception) {
                        LogUtils.eTag("Exception", e)
                    }
                }, 1000)
            } else { //如果有网络，从根部局中移除无网布局
                if (view != null) {
                    // Once connected, the overlay is removed here without calling onResume.
                    root.removeView(view)
                }
            }
        }
    }

    /**
     * Navigation clicks go through onBackPressed, so a fragment can still intercept them.
     */
    protected fun setToolBar(toolbar: Toolbar) {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        /*
         *返回键监听
         */
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    /************************************************生命周期调用函数************************************************************/

    /**
     * 获取布局的LayoutID
     */
    protected abstract fun getLayout(): Int

    private var isHasLoadOnce = false
    private fun initView() {
        // The flag makes initEventAndData run at most once per activity instance, even if
        // onViewCreated is called again.
        if (!isHasLoadOnce) {
            initEventAndData()
            isHasLoadOnce = true
        }
    }

    /**
     * 初始化控件，网络请求等等
     */
    protected abstract fun initEventAndData()

    /**
     * 布局初始化完毕
     */
    protected open fun onViewCreated() {
        initView()
    }

    /**
     * 弹窗
     */
    fun showLoading(autoHide: Boolean = true) {
        DialogUtil.showLoading(this.supportFragmentManager, autoHide)
    }

    fun hideLoading() {
        DialogUtil.hideLoading()
    }


    /**
     * 触摸其他地方时收起键盘
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (v is EditText) {
                // Both positions are in window coordinates. For an EditText at (100, 300) sized
                // 500 by 120, a touch counts as inside only for x between 100 and 600 and y
                // between 300 and 420, edges excluded.
                val location = intArrayOf(0, 0)
                v.getLocationInWindow(location)
                val left = location[0]
                val top = location[1]
                val right = left + v.getWidth()
                val bottom = top + v.getHeight()
                onTouchEditText(ev.x > left && ev.x < right && ev.y > top && ev.y < bottom)
            }
        }
        // The event is always passed on, so hiding the keyboard does not consume the touch.
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 触摸文本框时调用
     */
    private fun onTouchEditText(isTouchInEditText: Boolean) {
        if (!isTouchInEditText) {
            KeyboardUtils.hideSoftInput(this)
        }
        //如有需要对按压外的其他区域提供反馈，自行实现
    }

    override fun onPause() {
        super.onPause()
        // Closes any loading dialog when the screen leaves the foreground.
        hideLoading()
    }

}
